package com.peltetra.framework.ndk;

public final class R {

	public static final class layout {

		public static final int plugin_ads = 0x7f030015;
		public static final int plugin_login = 0x7f030016;
	}

	public static final class string {
		public static final int plugin_accountSwitch =  0x7f050008;
		public static final int plugin_achievement = 0x7f050009;
		public static final int plugin_antiAddictionQuery = 0x7f05000a;
		public static final int plugin_cancel = 0x7f05000b;
		public static final int plugin_center = 0x7f05000c;
		public static final int plugin_exit = 0x7f05000d;
		public static final int plugin_hideTool = 0x7f05000e;
		public static final int plugin_login = 0x7f05000f;
		public static final int plugin_login_account = 0x7f050010;
		public static final int plugin_login_password = 0x7f050011;
		public static final int plugin_login_title = 0x7f050012;
		public static final int plugin_logout = 0x7f050013;
		public static final int plugin_pause = 0x7f050014;
		public static final int plugin_pay = 0x7f050015;
		public static final int plugin_pay_content = 0x7f050016;
		public static final int plugin_rank = 0x7f050017;
		public static final int plugin_realNameRegister = 0x7f050018;
		public static final int plugin_showTool = 0x7f050019;
		public static final int plugin_submitLoginGameRole =  0x7f05001a;
		public static final int plugin_sure = 0x7f05001b;
		public static final int plugin_tips = 0x7f05001c;
	}

	public static final class drawable {
		public static final int ui_ad = 0x7F02001C;
		public static final int btn_close = 0x7F020000;
	}

	public static final class id {
		public static final int username = 0x7F0A0035;
		public static final int txt_username = 0x7F0A0036;
		public static final int txt_password = 0x7F0A0038;
		public static final int password = 0x7F0A0037;
		public static final int tips = 0x7F0A0039;
		public static final int image_ad = 0x7F0A0033;
		public static final int image_close = 0x7F0A0034;
	}
             
}
