/*
 * Holds the data for one printed bill: a bill number, an order number, a bill type, header and
 * total fields stored as strings, and two lists of nested line items for goods and for amounts
 * owed. A printer asks for each field through getPrintStr with a BillEnum.NameType and gets
 * ready-to-print text back. Text fields come back as stored, with null turned into an empty
 * string. Money fields go through GpsUtils.strToFloat and are formatted with two decimals.
 * CommodityItem and MoneyItem are inner classes, not static ones, so each instance is created
 * through an existing BillItem, as in bill.new CommodityItem().
 */
package com.zenvotec.crm.basicinfo.printbill;

import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

public class BillItem
{
    
    /**
     * Printed under BILLNUM through String.valueOf, so a bill whose number was never set prints
     * "0".
     */
    private int mBillNum;
    
    /**
     * Has no default value, unlike the fields below, so getOrderNum returns null until setOrderNum
     * is called; getPrintStr never reads it.
     */
    private String                            mOrderNum;
    /**
     * Text fields start as "" so an unset field prints as empty. The setters store whatever they
     * get, including null, and the private getters below turn null back into "".
     */
    private String                            mCustomerName     = "";
    private String                            mLinkMobile       = "";
    private String                            mResponsableMan   = "";
    private String                            mSalesman         = "";
    private String                            mSalesmanTel      = "";
    private String                            mFranchiser       = "";
    private String                            mFranchiserTel    = "";
    private String                            mCustomerAddress  = "";
    private String                            mDate             = "";
    /**
     * mAccount, mDiscount, mCurrentPaid, mAdvancePaid and the four mAll fields hold amounts as
     * strings; they are turned into numbers only when getPrintStr formats them.
     */
    private String                            mAccount          = "";
    private String                            mDiscount         = "";
    private String                            mCurrentPaid      = "";
    private String                            mAdvancePaid      = "";
    private String                            mSignature        = "";
    private String                            mAllDiscount      = "";
    private String                            mAllCurrentPaid   = "";
    private String                            mAllAdvance       = "";
    private String                            mAllArrears       = "";
    /**
     * Both lists start empty rather than null, so callers can add to them straight away through
     * the getters without calling a setter first.
     */
    private ArrayList<CommodityItem>          mCommodityList    = new ArrayList<CommodityItem>();
    private ArrayList<MoneyItem>              mMoneyList        = new ArrayList<MoneyItem>();
    
    public String getOrderNum(){
        return mOrderNum;
    }
    
    public void setOrderNum(String mOrderNum){
        this.mOrderNum = mOrderNum;
    }
    
    /**
     * The value is stored as given; no range check is made, so zero or negative numbers print as
     * they are.
     */
    public void setBillNum(int mPieceNum){
        this.mBillNum = mPieceNum;
    }
    public int getBillNum(){
        return mBillNum;
    }
    
    public void setCustomerName(String customerName)
    {
        this.mCustomerName = customerName;
    }
    
    public void setLinkMobile(String linkMobile)
    {
        this.mLinkMobile = linkMobile;
    }
    
    public void setResponsableMan(String responsableMan)
    {
        this.mResponsableMan = responsableMan;
    }
    
    public void setSalesman(String salesman)
    {
        this.mSalesman = salesman;
    }
    
    public void setSalesmanTel(String salesmanTel)
    {
        this.mSalesmanTel = salesmanTel;
    }
    
    public void setFranchiser(String franchiser)
    {
        this.mFranchiser = franchiser;
    }
    
    public void setFranchiserTel(String franchiserTel)
    {
        this.mFranchiserTel = franchiserTel;
    }
    
    public void setCustomerAddress(String customerAddress)
    {
        this.mCustomerAddress = customerAddress;
    }
    
    public void setDate(String date)
    {
        this.mDate = date;
    }
    
    public void setAccount(String amountReceivable)
    {
        this.mAccount = amountReceivable;
    }
    
    public void setDiscount(String discountAmount)
    {
        this.mDiscount = discountAmount;
    }
    
    public void setCurrentPaid(String thisColletion)
    {
        this.mCurrentPaid = thisColletion;
    }
    
    public void setAdvancePaid(String advancesOffset)
    {
        this.mAdvancePaid = advancesOffset;
    }
    
    public void setSignature(String signature)
    {
        this.mSignature = signature;
    }
    
    public void setAllDiscount(String mustReturn)
    {
        this.mAllDiscount = mustReturn;
    }
    
    public void setAllCurrentPaid(String wipingZero)
    {
        this.mAllCurrentPaid = wipingZero;
    }
    
    public void setAllArrears(String thisReturn)
    {
        this.mAllArrears = thisReturn;
    }
    
    public void setAllAdvance(String advanceDeposit)
    {
        this.mAllAdvance = advanceDeposit;
    }
    
    /**
     * Returns the list object held by this bill, not a copy, so items added to it by the caller
     * become part of the bill.
     */
    public ArrayList<CommodityItem> getCommodityList()
    {
        return mCommodityList;
    }
    /**
     * Replaces the reference outright; passing null makes getCommodityList return null afterwards.
     */
    public void setCommodityList(ArrayList<CommodityItem> commodityList)
    {
        this.mCommodityList = commodityList;
    }
    public ArrayList<MoneyItem> getMoneyList()
    {
        return mMoneyList;
    }
    /**
     * Works like setCommodityList but for the money list; the parameter name does not change which
     * field is set.
     */
    public void setMoneyList(ArrayList<MoneyItem> commodityList)
    {
        this.mMoneyList = commodityList;
    }
    /**
     * Picks the field named by nameType and returns it as text. Text fields are returned through
     * the null-safe getters. Amounts are parsed and reformatted, the bill number is turned into a
     * string, ENTER gives a line break, and any other constant gives "".
     */
    public String getPrintStr(BillEnum.NameType nameType)
    {
        String printStr;
        switch (nameType)
        {
            case CUSTOMERNAME:
                printStr = getCustomerName();
                break;
            case LINKMOBILE:
                printStr = getLinkMobile();
                break;
            case RESPONSABLEMAN:
                printStr = getResponsableMan();
                break;
            case SALESMAN:
                printStr = getSalesman();
                break;
            case SALESMANTEL:
                printStr = getSalesmanTel();
                break;
            case FRANCHISER:
                printStr = getFranchiser();
                break;
            case FRANCHISERTEL:
                printStr = getFranchiserTel();
                break;
            case CUSTOMERADDRESS:
                printStr = getCustomerAddress();
                break;
            case DATE:
                printStr = getDate();
                break;
            case ACCOUNT:
                // Example: if GpsUtils.strToFloat turns the stored text into 12.5, the result is
                // "12.50"; 3.456 rounds to "3.46". String.format uses the default locale, so the
                // decimal separator follows the device settings.
                printStr = String.format("%.2f", GpsUtils.strToFloat(getAccount()));
                break;
            case DISCOUNT:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getDiscount()));
                break;
            case CURRENTPAID:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getCurrentPaid()));
                break;
            case ADVANCEPAID:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getAdvancePaid()));
                break;
            case SIGNATURE:
                printStr = getSignature();
                break;
            // The only numeric field read directly, without going through a string conversion.
            case BILLNUM:
                printStr = String.valueOf(getBillNum());
                break;
                
            // The totals use the same two-decimal formatting as the per-bill amounts above.
            case ALLDISCOUNT:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getAllDiscount()));
                break;
            case ALLCURRENTPAID:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getAllCurrentPaid()));
                break;
            case ALLADVANCE:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getAllAdvance()));
                break;
            case ALLARREARS:
                printStr = String.format("%.2f", GpsUtils.strToFloat(getAllArrears()));
                break;
            // Lets a print layout insert a line break by listing ENTER among its fields, since
            // every field is read through the same switch.
            case ENTER:
                printStr = getEnter();
                break;
            // Constants with no case here print as an empty string instead of failing.
            default:
                printStr = "";
        }
        return printStr;
    }
    
    /**
     * The private getters exist only to feed getPrintStr; each returns "" instead of null so the
     * printed text never contains the word null.
     */
    private String getCustomerName()
    {
        return mCustomerName == null ? "" : mCustomerName;
    }
    private String getLinkMobile()
    {
        return mLinkMobile == null ? "" : mLinkMobile;
    }
    
    private String getResponsableMan()
    {
        return mResponsableMan == null ? "" : mResponsableMan;
    }
    
    private String getSalesman()
    {
        return mSalesman == null ? "" : mSalesman;
    }
    
    private String getSalesmanTel()
    {
        return mSalesmanTel == null ? "" : mSalesmanTel;
    }
    
    private String getFranchiser()
    {
        return mFranchiser == null ? "" : mFranchiser;
    }
    
    private String getFranchiserTel()
    {
        return mFranchiserTel == null ? "" : mFranchiserTel;
    }
    
    private String getCustomerAddress()
    {
        return mCustomerAddress == null ? "" : mCustomerAddress;
    }
    
    private String getDate()
    {
        return mDate == null ? "" : mDate;
    }
    
    /**
     * The amount getters also return "" for null, so GpsUtils.strToFloat always receives a string
     * rather than null.
     */
    private String getAccount()
    {
        return mAccount == null ? "" : mAccount;
    }
    
    private String getDiscount()
    {
        return mDiscount == null ? "" : mDiscount;
    }
    
    private String getCurrentPaid()
    {
        return mCurrentPaid == null ? "" : mCurrentPaid;
    }
    
    private String getAdvancePaid()
    {
        return mAdvancePaid == null ? "" : mAdvancePaid;
    }
    
    private String getSignature()
    {
        return mSignature;
    }
    
    private String getAllDiscount()
    {
        return mAllDiscount == null ? "" : mAllDiscount;
    }
    
    private String getAllCurrentPaid()
    {
        return mAllCurrentPaid == null ? "" : mAllCurrentPaid;
    }
    
    private String getAllArrears()
    {
        return mAllArrears == null ? "" : mAllArrears;
    }
    
    private String getAllAdvance()
    {
        return mAllAdvance == null ? "" : mAllAdvance;
    }
    
    /**
     * Fixed value; it does not depend on any field of the bill.
     */
    private String getEnter()
    {
        return "\n";
    }
    
    /**
     * Package-private and defaults to 0 until setBillType is called; getPrintStr does not use it.
     */
    int mBillType;
    
    /**
     * 设置单据类型
     * 
     * @param billType 单据类型
     */
    public void setBillType(int billType)
    {
        this.mBillType = billType;
    }
    
    /**
     * 获取单据类型
     */
    public int getBillType()
    {
        return mBillType;
    }
    
    /**
     * One entry of the money list: an id, a number and a date for another bill, plus the amount
     * still owed on it, all kept as given and returned without formatting.
     */
    public class MoneyItem
    {
        /**
         * Defaults to 0 when setBillId is never called.
         */
        private int    mBillId;
        private String mBillNo   = "";
        private String mBillDate = "";
        /**
         * Stored as text; unlike the outer amounts it is not reformatted to two decimals by this
         * class.
         */
        private String mOweMoney = "";
        
        public void setBillId(int billId)
        {
            this.mBillId = billId;
        }
        
        public int getBillId()
        {
            return mBillId;
        }
        
        public void setBillDate(String billDate)
        {
            this.mBillDate = billDate;
        }
        
        public void setBillNo(String billNo)
        {
            this.mBillNo = billNo;
        }
        
        public String getBillDate()
        {
            return mBillDate;
        }
        
        public String getBillNo()
        {
            return mBillNo;
        }
        
        public void setOweMoney(String oweMoney)
        {
            this.mOweMoney = oweMoney;
        }
        
        public String getOweMoney()
        {
            return mOweMoney;
        }
    }
    
    /**
     * One goods line on the bill. Batch and production date are read through null-safe getters,
     * while the quantity, price, total and name getters return the stored value unchanged.
     */
    public class CommodityItem
    {
        private String  mBatch         = "";
        private String  mProductDate   = "";
        private int     mCommodityId;
        /**
         * Defaults to false, so a line counts as a normal sale unless setIsGift(true) is called.
         */
        private boolean mIsGift        = false;
        private String  mBigNum        = "";
        private String  mBigPrice      = "";
        private String  mSmallNum      = "";
        private String  mSmallPrice    = "";
        private String  mTotal         = "";
        private String  mCommodityName = "";
        
        /**
         * Turns null into "" so a missing batch prints as blank.
         */
        public String getBatch()
        {
            return mBatch == null ? "" : mBatch;
        }
        
        public void setBatch(String mBatch)
        {
            this.mBatch = mBatch;
        }
        
        /**
         * Reads the mProductDate field that setProductDate writes, and turns null into "".
         */
        public String getmProductionDate()
        {
            return mProductDate == null ? "" : mProductDate;
        }
        
        public void setProductDate(String mProductionDate)
        {
            this.mProductDate = mProductionDate;
        }
        
        public int getCommodityId()
        {
            return mCommodityId;
        }
        
        public void setCommodityId(int mCommodityId)
        {
            this.mCommodityId = mCommodityId;
        }
        
        public boolean isIsGift()
        {
            return mIsGift;
        }
        
        public void setIsGift(boolean mIsGift)
        {
            this.mIsGift = mIsGift;
        }
        
        /**
         * Quantities and prices come in two units, big and small, each with its own count and
         * price, all kept as strings that the caller formats.
         */
        public String getBigNum()
        {
            return mBigNum;
        }
        
        public void setBigNum(String mBigNum)
        {
            this.mBigNum = mBigNum;
        }
        
        public String getBigPrice()
        {
            return mBigPrice;
        }
        
        public void setBigPrice(String mBigPrice)
        {
            this.mBigPrice = mBigPrice;
        }
        
        public String getSmallNum()
        {
            return mSmallNum;
        }
        
        public void setSmallNum(String mSmallNum)
        {
            this.mSmallNum = mSmallNum;
        }
        
        public String getSmallPrice()
        {
            return mSmallPrice;
        }
        
        public void setSmallPrice(String mSmallPrice)
        {
            this.mSmallPrice = mSmallPrice;
        }
        
        /**
         * Stored as given; this class does not compute it from the quantities and prices.
         */
        public void setTotal(String mTotal)
        {
            this.mTotal = mTotal;
        }
        
        public String getTotal()
        {
            return mTotal;
        }
        
        /**
         * Returns null if setCommodityName was given null, since this getter has no null check.
         */
        public String getCommodityName()
        {
            return mCommodityName;
        }
        
        public void setCommodityName(String mCommodityName)
        {
            this.mCommodityName = mCommodityName;
        }
    }
}
