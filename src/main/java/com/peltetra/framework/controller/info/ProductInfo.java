package com.peltetra.framework.controller.info;

/**
 * A product to pay for, under the names the pay plug-in reads. Product_Type, Coin_Num and EXT
 * may be null; the others are required.
 */
public class ProductInfo {

    public String Product_Id;
    public String Product_Name;
    public String Product_Price;
    public String Product_Count;
    public String Role_Id;
    public String Role_Name;
    public String Server_Id;
    public String Product_Type;
    public String Coin_Num;
    public String EXT;
}
