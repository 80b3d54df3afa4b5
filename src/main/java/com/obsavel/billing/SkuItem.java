package com.obsavel.billing;

public class SkuItem
{
    public String skuId;
    public boolean owned;
    // 0 after an inventory query; 2 once consumption has finished
    public int state;
    // purchase type
    public int purchaseType;

    public int purchaseCount;


}
