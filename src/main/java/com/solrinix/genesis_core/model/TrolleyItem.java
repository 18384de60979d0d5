/*
 * Carries one trolley line as a plain data holder. Some values are public fields used directly,
 * the rest are private fields reached only through getter and setter methods, and no method
 * derives one value from another. Every field is an int, float or String, so default Java
 * serialization writes private and public fields alike when the item rides in an Intent. No
 * serialVersionUID is declared, so Java computes one from the class shape, and adding or removing
 * a field changes it. Without equals or hashCode, two items are equal only when they are the same
 * object.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/**
 * One line of the receiving trolley: the stock item, its prices, quantities and totals, and the
 * order line it is received against. Travels in an Intent, so it is Serializable. Strings default
 * to "" and numbers to 0, as the trolley tables and the screens expect.
 */
public class TrolleyItem implements Serializable {
    /**
     * Zero is both the default and a value a caller may store, so these fields alone cannot tell
     * "never set" from "set to 0".
     */
    public int OrderNo = 0;
    public int OrderLineNo = 0;
    public int OrderLineRecID = 0;
    public int RolLCnt = 0;
    /**
     * FabricItem and the other public String fields start as "", so calling equals or isEmpty on a
     * fresh item does not throw; assigning null to one removes that guarantee.
     */
    public String FabricItem = "";
    public int LINENO = 0;
    public String SuppCode = "";
    /**
     * Quantities and prices are float with about seven significant digits; 0.1f is held as roughly
     * 0.100000001, so sums over many lines can drift in the last decimals.
     */
    public float ORDERQTY = 0;
    public float ORDERFREEQTY = 0;
    /**
     * ORDERPRICE and INVPRICE are stored side by side and nothing copies one into the other, so
     * the two can differ on the same line.
     */
    public float ORDERPRICE = 0;
    public float INVQTY = 0;
    public float INVFREEQTY = 0;
    public float INVPRICE = 0;
    public float INVDISCOUNT = 0;
    public float INVTAX = 0;
    /**
     * Invweight and Invcases are unrelated to the private mWEIGHT and mCASES; getWEIGHT and
     * getCASES never read these public fields.
     */
    public float Invweight = 0;
    public float Invcases = 0;
    public String FOREIGNCCY = "";
    public float RATE = 0;
    public float REBATECOST = 0;
    public float REBATENCOST = 0;
    public String INPUTRTOTAL = "";
    public String INPUTITOTAL = "";
    public String BASETYPE = "";
    public String BASEREF = "";
    public String BASELINE = "";
    public float LINKCODENETCOST = 0;
    public String Virtualcard = "";
    public float Doccharges = 0;
    public float Docdiscounts = 0;
    public float RECVNETUNIT = 0;
    public float RECVNNET = 0;
    /**
     * Doctallyexcl and Doctallyincl are held per item, so updating them on one item leaves every
     * other item's copy unchanged.
     */
    public float Doctallyexcl = 0;
    public float Doctallyincl = 0;
    public float Linetallyexcl = 0;
    public float Tonnagerebcosted = 0;
    public float Tonnagerebnoncosted = 0;
    public String Returnline = "";
    public String Returnreason = "";
    public String SizeItem = "";
    public String DispatchItem = "";
    public String SizeCode = "";
    public int DispatchID = 0;

    /**
     * Each private field below is read and written only through the accessor methods further down.
     * Nothing in the class assigns one from another, so each holds its "" or 0 default until its
     * own setter is called.
     */
    private String mSupplier = "";
    private String mGroup = "";
    private float mPromoFromQty = 0;
    private float mPromoToQty = 0;
    private String mEditable = "";
    private String mScaleLine = "";
    private float mScaleValue = 0;
    private String mScaleItem = "";
    private String mScaleType = "";
    private float mOnLaybye = 0;
    private float mOnDispatch = 0;
    private float mOnAvailable = 0;
    private int mSingles = 0;
    private String mKitFunction = "";
    private int mOrdItemUnits = 0;
    /**
     * setPrice, setExcl and setIncl do not copy the previous value into mOldPrice, mOldExcl or
     * mOldIncl; a caller that needs the prior value must store it here before overwriting.
     */
    private float mOldPrice = 0;
    private float mOldExcl = 0;
    private float mOldIncl = 0;
    private float mVarPromCount = 0;
    private float mVarPromMulti = 0;
    private float mSplitRemQty = 0;
    private String mPriceChange = "";
    private String mCO = "";
    private String mBranch = "";
    /**
     * mRecID is separate from the public OrderLineRecID, and setting one leaves the other at its
     * old value.
     */
    private int mRecID = 0;
    private String mStockCode = "";
    private String mBarcode = "";
    private String mDescription1 = "";
    private String mDescription2 = "";
    private float mUnits = 0;
    private float mQuantity = 0;
    private float mIncl = 0;
    private float mExcl = 0;
    private String mPackSize = "";
    private String mPriceCode = "";
    private String mStockType = "";
    private String mLinkCode = "";
    private float mFreeQuantity = 0;
    private String mWH = "";
    private float mMUP = 0;
    private float mGP = 0;
    private float mDiscP = 0;
    private float mDiscV = 0;
    /**
     * The limits are not enforced here: setDiscP(50) is stored even when mMaxDiscP is 10, and a
     * low mGP is kept whatever mMinGP holds, so any limit check lives with the caller.
     */
    private float mMaxDiscP = 0;
    private float mMaxDiscV = 0;
    private float mMinGP = 0;
    private String mRounding = "";
    private float mCostExcl = 0;
    private float mCostIncl = 0;
    private float mPromoExcl = 0;
    private float mPromoIncl = 0;
    private float mDiscountValue = 0;
    private String mDiscountType = "";
    private String mPromotion = "";
    private String mPromotionCode = "";
    private String mPromotionType = "";
    private float mRebAmnt = 0;
    private String mStatus = "";
    private float mMaxQuantity = 0;
    private String mPin = "";
    private String mPinType = "";
    private String mSerial = "";
    private String mReference = "";
    private String mPinHeader = "";
    private String mPinBody = "";
    private String mPinFooter = "";
    private String mPinHelp = "";
    private String mSalesRep = "";
    private float mLineVAT = 0;
    /**
     * Line totals, VAT and profit are stored, not computed. No method multiplies mQuantity by a
     * price, so with quantity 2 and mExcl 10 a new item still reports mLineTotalExcl 0 until
     * setLineTotalExcl is called.
     */
    private float mLineTotalExcl = 0;
    private float mLineTotalIncl = 0;
    private float mLineTotalCostExcl = 0;
    private float mLineTotalCostIncl = 0;
    private float mProfit = 0;
    private float mAvgCostIncl = 0;
    private float mAvgCostExcl = 0;
    private float mLineTotal = 0;
    /**
     * The decimal counts are kept only as numbers; no accessor rounds by them, so
     * setQuantity(1.2345f) stores 1.2345 even when mQtyDecimal is 2.
     */
    private int mQtyDecimal = 0;
    private int mCostDecimal = 0;
    private int mSellDecimal = 0;
    private float mQTYInvoice = 0;
    private float mPrice = 0;
    private String mPromotionNo = "";
    private String mDEBDeal = "";
    private String mSellBelow = "";
    private String mTrueMiscItem = "";
    private String mDept = "";
    private String mSubDept = "";
    private float mMiscGP = 0;
    private float mExcl01 = 0;
    private float mIncl01 = 0;
    private float mPrice01 = 0;
    private String mVATCode = "";
    private float mVATRate = 0;
    private String mSaleGroup = "";
    private float mDIMENSIONS = 0;
    private String mDRCR = "";
    private float mSQMBOX = 0;
    private String mTILESIZE = "";
    private String mTILEGRADE = "";
    /**
     * mNOOFBOX, mPickBox, mSplitQty and the other int counts take whole numbers only; a float
     * result must be cast, and (int) 2.7f truncates to 2 rather than rounding.
     */
    private int mNOOFBOX = 0;
    private float mCASES = 0;
    private float mPALETTES = 0;
    private float mWEIGHT = 0;
    private float mLineWEIGHT = 0;
    private int mSplitCode = 0;
    private int mLoyaltyPnts = 0;
    private int mSplitQty = 0;
    private int mSplitUnits = 0;
    private float mSplitPriceExcl = 0;
    private float mSplitPriceIncl = 0;
    private float mPickQty = 0;
    private int mPickBox = 0;
    private String mSerialTrack = "";
    private String mVariant = "";
    private int mSerialCount = 0;
    private float mOnHand = 0;
    private String mNegativeQty = "";
    private String mFreeStockCode = "";
    private String mFreeLinkCode = "";
    private String mFreeDescription01 = "";
    private float mFreeStockQty = 0;
    private float mFreePerQty = 0;
    private String mBinLocation = "";
    private float mRebAvgAmnt = 0;
    private int mDispatchBox = 0;
    private String mDispatchBranch = "";
    private float mQTYBalance = 0;
    private float mQTYRETURNED = 0;
    private String mSUPERVISOR = "";
    private String mSupervisor2 = "";
    /**
     * mBaseType and mBaseRef are distinct from the public BASETYPE and BASEREF; getBaseType reads
     * only mBaseType, so a value written to BASETYPE is not seen through the getter.
     */
    private String mBaseType = "";
    private String mBaseRef = "";
    private String mBasePriceCode = "";
    private float mBasePrice = 0;
    private String mChangeSelling = "";
    private float mDebDealExcl = 0;
    private float mDebDealIncl = 0;
    private String mAuthoriseCode = "";
    /**
     * mCustomVATRate is held apart from mVATRate; neither accessor consults the other, so the
     * caller decides which rate applies.
     */
    private float mCustomVATRate = 0;
    private int mFreeNOOFBOX = 0;
    private String mTileItem = "";
    private float mPromoMaxQuantity = 0;
    private float mLineDiscount = 0;
    private float mLinkQty = 0;

    /**
     * Each getter returns its field as stored and each setter stores its argument unchecked, so
     * null Strings, negative quantities and NaN floats are all accepted and kept.
     */
    public String getSupplier() { return mSupplier; }
    public void setSupplier(String value) { mSupplier = value; }
    public String getGroup() { return mGroup; }
    public void setGroup(String value) { mGroup = value; }
    public float getPromoFromQty() { return mPromoFromQty; }
    public void setPromoFromQty(float value) { mPromoFromQty = value; }
    public float getPromoToQty() { return mPromoToQty; }
    public void setPromoToQty(float value) { mPromoToQty = value; }
    public String getEditable() { return mEditable; }
    public void setEditable(String value) { mEditable = value; }
    public String getScaleLine() { return mScaleLine; }
    public void setScaleLine(String value) { mScaleLine = value; }
    public float getScaleValue() { return mScaleValue; }
    public void setScaleValue(float value) { mScaleValue = value; }
    public String getScaleItem() { return mScaleItem; }
    public void setScaleItem(String value) { mScaleItem = value; }
    public String getScaleType() { return mScaleType; }
    public void setScaleType(String value) { mScaleType = value; }
    public float getOnLaybye() { return mOnLaybye; }
    public void setOnLaybye(float value) { mOnLaybye = value; }
    public float getOnDispatch() { return mOnDispatch; }
    public void setOnDispatch(float value) { mOnDispatch = value; }
    public float getOnAvailable() { return mOnAvailable; }
    public void setOnAvailable(float value) { mOnAvailable = value; }
    public int getSingles() { return mSingles; }
    public void setSingles(int value) { mSingles = value; }
    public String getKitFunction() { return mKitFunction; }
    public void setKitFunction(String value) { mKitFunction = value; }
    public int getOrdItemUnits() { return mOrdItemUnits; }
    public void setOrdItemUnits(int value) { mOrdItemUnits = value; }
    public float getOldPrice() { return mOldPrice; }
    public void setOldPrice(float value) { mOldPrice = value; }
    public float getOldExcl() { return mOldExcl; }
    public void setOldExcl(float value) { mOldExcl = value; }
    public float getOldIncl() { return mOldIncl; }
    public void setOldIncl(float value) { mOldIncl = value; }
    public float getVarPromCount() { return mVarPromCount; }
    public void setVarPromCount(float value) { mVarPromCount = value; }
    public float getVarPromMulti() { return mVarPromMulti; }
    public void setVarPromMulti(float value) { mVarPromMulti = value; }
    public float getSplitRemQty() { return mSplitRemQty; }
    public void setSplitRemQty(float value) { mSplitRemQty = value; }
    public String getPriceChange() { return mPriceChange; }
    public void setPriceChange(String value) { mPriceChange = value; }
    public String getCO() { return mCO; }
    public void setCO(String value) { mCO = value; }
    public String getBranch() { return mBranch; }
    public void setBranch(String value) { mBranch = value; }
    public int getRecID() { return mRecID; }
    public void setRecID(int value) { mRecID = value; }
    public String getStockCode() { return mStockCode; }
    public void setStockCode(String value) { mStockCode = value; }
    public String getBarcode() { return mBarcode; }
    public void setBarcode(String value) { mBarcode = value; }
    public String getDescription1() { return mDescription1; }
    public void setDescription1(String value) { mDescription1 = value; }
    public String getDescription2() { return mDescription2; }
    public void setDescription2(String value) { mDescription2 = value; }
    public float getUnits() { return mUnits; }
    public void setUnits(float value) { mUnits = value; }
    public float getQuantity() { return mQuantity; }
    /**
     * Replaces the quantity only; mFreeQuantity, mLineTotalExcl, mLineTotalIncl and mLineVAT keep
     * their old values, and the value is not compared with mMaxQuantity or mOnHand.
     */
    public void setQuantity(float value) { mQuantity = value; }
    public float getIncl() { return mIncl; }
    public void setIncl(float value) { mIncl = value; }
    public float getExcl() { return mExcl; }
    public void setExcl(float value) { mExcl = value; }
    public String getPackSize() { return mPackSize; }
    public void setPackSize(String value) { mPackSize = value; }
    public String getPriceCode() { return mPriceCode; }
    public void setPriceCode(String value) { mPriceCode = value; }
    public String getStockType() { return mStockType; }
    public void setStockType(String value) { mStockType = value; }
    public String getLinkCode() { return mLinkCode; }
    public void setLinkCode(String value) { mLinkCode = value; }
    public float getFreeQuantity() { return mFreeQuantity; }
    public void setFreeQuantity(float value) { mFreeQuantity = value; }
    public String getWH() { return mWH; }
    public void setWH(String value) { mWH = value; }
    public float getMUP() { return mMUP; }
    public void setMUP(float value) { mMUP = value; }
    public float getGP() { return mGP; }
    public void setGP(float value) { mGP = value; }
    public float getDiscP() { return mDiscP; }
    public void setDiscP(float value) { mDiscP = value; }
    public float getDiscV() { return mDiscV; }
    public void setDiscV(float value) { mDiscV = value; }
    public float getMaxDiscP() { return mMaxDiscP; }
    public void setMaxDiscP(float value) { mMaxDiscP = value; }
    public float getMaxDiscV() { return mMaxDiscV; }
    public void setMaxDiscV(float value) { mMaxDiscV = value; }
    public float getMinGP() { return mMinGP; }
    public void setMinGP(float value) { mMinGP = value; }
    public String getRounding() { return mRounding; }
    public void setRounding(String value) { mRounding = value; }
    public float getCostExcl() { return mCostExcl; }
    public void setCostExcl(float value) { mCostExcl = value; }
    public float getCostIncl() { return mCostIncl; }
    public void setCostIncl(float value) { mCostIncl = value; }
    public float getPromoExcl() { return mPromoExcl; }
    public void setPromoExcl(float value) { mPromoExcl = value; }
    public float getPromoIncl() { return mPromoIncl; }
    public void setPromoIncl(float value) { mPromoIncl = value; }
    public float getDiscountValue() { return mDiscountValue; }
    public void setDiscountValue(float value) { mDiscountValue = value; }
    public String getDiscountType() { return mDiscountType; }
    public void setDiscountType(String value) { mDiscountType = value; }
    public String getPromotion() { return mPromotion; }
    public void setPromotion(String value) { mPromotion = value; }
    public String getPromotionCode() { return mPromotionCode; }
    public void setPromotionCode(String value) { mPromotionCode = value; }
    public String getPromotionType() { return mPromotionType; }
    public void setPromotionType(String value) { mPromotionType = value; }
    public float getRebAmnt() { return mRebAmnt; }
    public void setRebAmnt(float value) { mRebAmnt = value; }
    public String getStatus() { return mStatus; }
    public void setStatus(String value) { mStatus = value; }
    public float getMaxQuantity() { return mMaxQuantity; }
    public void setMaxQuantity(float value) { mMaxQuantity = value; }
    public String getPin() { return mPin; }
    public void setPin(String value) { mPin = value; }
    public String getPinType() { return mPinType; }
    public void setPinType(String value) { mPinType = value; }
    public String getSerial() { return mSerial; }
    public void setSerial(String value) { mSerial = value; }
    public String getReference() { return mReference; }
    public void setReference(String value) { mReference = value; }
    public String getPinHeader() { return mPinHeader; }
    public void setPinHeader(String value) { mPinHeader = value; }
    public String getPinBody() { return mPinBody; }
    public void setPinBody(String value) { mPinBody = value; }
    public String getPinFooter() { return mPinFooter; }
    public void setPinFooter(String value) { mPinFooter = value; }
    public String getPinHelp() { return mPinHelp; }
    public void setPinHelp(String value) { mPinHelp = value; }
    public String getSalesRep() { return mSalesRep; }
    public void setSalesRep(String value) { mSalesRep = value; }
    public float getLineVAT() { return mLineVAT; }
    public void setLineVAT(float value) { mLineVAT = value; }
    public float getLineTotalExcl() { return mLineTotalExcl; }
    public void setLineTotalExcl(float value) { mLineTotalExcl = value; }
    public float getLineTotalIncl() { return mLineTotalIncl; }
    public void setLineTotalIncl(float value) { mLineTotalIncl = value; }
    public float getLineTotalCostExcl() { return mLineTotalCostExcl; }
    public void setLineTotalCostExcl(float value) { mLineTotalCostExcl = value; }
    public float getLineTotalCostIncl() { return mLineTotalCostIncl; }
    public void setLineTotalCostIncl(float value) { mLineTotalCostIncl = value; }
    public float getProfit() { return mProfit; }
    public void setProfit(float value) { mProfit = value; }
    public float getAvgCostIncl() { return mAvgCostIncl; }
    public void setAvgCostIncl(float value) { mAvgCostIncl = value; }
    public float getAvgCostExcl() { return mAvgCostExcl; }
    public void setAvgCostExcl(float value) { mAvgCostExcl = value; }
    /**
     * mLineTotal is its own field, not the sum or choice of mLineTotalExcl and mLineTotalIncl; it
     * returns whatever setLineTotal last stored, 0 on a new item.
     */
    public float getLineTotal() { return mLineTotal; }
    public void setLineTotal(float value) { mLineTotal = value; }
    public int getQtyDecimal() { return mQtyDecimal; }
    public void setQtyDecimal(int value) { mQtyDecimal = value; }
    public int getCostDecimal() { return mCostDecimal; }
    public void setCostDecimal(int value) { mCostDecimal = value; }
    public int getSellDecimal() { return mSellDecimal; }
    public void setSellDecimal(int value) { mSellDecimal = value; }
    public float getQTYInvoice() { return mQTYInvoice; }
    public void setQTYInvoice(float value) { mQTYInvoice = value; }
    public float getPrice() { return mPrice; }
    public void setPrice(float value) { mPrice = value; }
    public String getPromotionNo() { return mPromotionNo; }
    public void setPromotionNo(String value) { mPromotionNo = value; }
    public String getDEBDeal() { return mDEBDeal; }
    public void setDEBDeal(String value) { mDEBDeal = value; }
    public String getSellBelow() { return mSellBelow; }
    public void setSellBelow(String value) { mSellBelow = value; }
    public String getTrueMiscItem() { return mTrueMiscItem; }
    public void setTrueMiscItem(String value) { mTrueMiscItem = value; }
    public String getDept() { return mDept; }
    public void setDept(String value) { mDept = value; }
    public String getSubDept() { return mSubDept; }
    public void setSubDept(String value) { mSubDept = value; }
    public float getMiscGP() { return mMiscGP; }
    public void setMiscGP(float value) { mMiscGP = value; }
    public float getExcl01() { return mExcl01; }
    public void setExcl01(float value) { mExcl01 = value; }
    public float getIncl01() { return mIncl01; }
    public void setIncl01(float value) { mIncl01 = value; }
    public float getPrice01() { return mPrice01; }
    public void setPrice01(float value) { mPrice01 = value; }
    public String getVATCode() { return mVATCode; }
    public void setVATCode(String value) { mVATCode = value; }
    /**
     * The rate is stored apart from mVATCode, so setVATCode leaves this rate unchanged and the two
     * must be set together to stay in step.
     */
    public float getVATRate() { return mVATRate; }
    public void setVATRate(float value) { mVATRate = value; }
    public String getSaleGroup() { return mSaleGroup; }
    public void setSaleGroup(String value) { mSaleGroup = value; }
    public float getDIMENSIONS() { return mDIMENSIONS; }
    public void setDIMENSIONS(float value) { mDIMENSIONS = value; }
    public String getDRCR() { return mDRCR; }
    public void setDRCR(String value) { mDRCR = value; }
    public float getSQMBOX() { return mSQMBOX; }
    public void setSQMBOX(float value) { mSQMBOX = value; }
    public String getTILESIZE() { return mTILESIZE; }
    public void setTILESIZE(String value) { mTILESIZE = value; }
    public String getTILEGRADE() { return mTILEGRADE; }
    public void setTILEGRADE(String value) { mTILEGRADE = value; }
    public int getNOOFBOX() { return mNOOFBOX; }
    public void setNOOFBOX(int value) { mNOOFBOX = value; }
    public float getCASES() { return mCASES; }
    public void setCASES(float value) { mCASES = value; }
    public float getPALETTES() { return mPALETTES; }
    public void setPALETTES(float value) { mPALETTES = value; }
    public float getWEIGHT() { return mWEIGHT; }
    public void setWEIGHT(float value) { mWEIGHT = value; }
    public float getLineWEIGHT() { return mLineWEIGHT; }
    public void setLineWEIGHT(float value) { mLineWEIGHT = value; }
    public int getSplitCode() { return mSplitCode; }
    public void setSplitCode(int value) { mSplitCode = value; }
    public int getLoyaltyPnts() { return mLoyaltyPnts; }
    public void setLoyaltyPnts(int value) { mLoyaltyPnts = value; }
    public int getSplitQty() { return mSplitQty; }
    public void setSplitQty(int value) { mSplitQty = value; }
    public int getSplitUnits() { return mSplitUnits; }
    public void setSplitUnits(int value) { mSplitUnits = value; }
    public float getSplitPriceExcl() { return mSplitPriceExcl; }
    public void setSplitPriceExcl(float value) { mSplitPriceExcl = value; }
    public float getSplitPriceIncl() { return mSplitPriceIncl; }
    public void setSplitPriceIncl(float value) { mSplitPriceIncl = value; }
    public float getPickQty() { return mPickQty; }
    public void setPickQty(float value) { mPickQty = value; }
    public int getPickBox() { return mPickBox; }
    public void setPickBox(int value) { mPickBox = value; }
    public String getSerialTrack() { return mSerialTrack; }
    public void setSerialTrack(String value) { mSerialTrack = value; }
    public String getVariant() { return mVariant; }
    public void setVariant(String value) { mVariant = value; }
    /**
     * The count is independent of mSerial, which holds a single String; setting a serial does not
     * change the count, and the count is not checked against anything.
     */
    public int getSerialCount() { return mSerialCount; }
    public void setSerialCount(int value) { mSerialCount = value; }
    public float getOnHand() { return mOnHand; }
    public void setOnHand(float value) { mOnHand = value; }
    public String getNegativeQty() { return mNegativeQty; }
    public void setNegativeQty(String value) { mNegativeQty = value; }
    public String getFreeStockCode() { return mFreeStockCode; }
    public void setFreeStockCode(String value) { mFreeStockCode = value; }
    public String getFreeLinkCode() { return mFreeLinkCode; }
    public void setFreeLinkCode(String value) { mFreeLinkCode = value; }
    public String getFreeDescription01() { return mFreeDescription01; }
    public void setFreeDescription01(String value) { mFreeDescription01 = value; }
    public float getFreeStockQty() { return mFreeStockQty; }
    public void setFreeStockQty(float value) { mFreeStockQty = value; }
    public float getFreePerQty() { return mFreePerQty; }
    public void setFreePerQty(float value) { mFreePerQty = value; }
    public String getBinLocation() { return mBinLocation; }
    public void setBinLocation(String value) { mBinLocation = value; }
    public float getRebAvgAmnt() { return mRebAvgAmnt; }
    public void setRebAvgAmnt(float value) { mRebAvgAmnt = value; }
    public int getDispatchBox() { return mDispatchBox; }
    public void setDispatchBox(int value) { mDispatchBox = value; }
    public String getDispatchBranch() { return mDispatchBranch; }
    public void setDispatchBranch(String value) { mDispatchBranch = value; }
    public float getQTYBalance() { return mQTYBalance; }
    public void setQTYBalance(float value) { mQTYBalance = value; }
    public float getQTYRETURNED() { return mQTYRETURNED; }
    public void setQTYRETURNED(float value) { mQTYRETURNED = value; }
    public String getSUPERVISOR() { return mSUPERVISOR; }
    public void setSUPERVISOR(String value) { mSUPERVISOR = value; }
    public String getSupervisor2() { return mSupervisor2; }
    public void setSupervisor2(String value) { mSupervisor2 = value; }
    public String getBaseType() { return mBaseType; }
    public void setBaseType(String value) { mBaseType = value; }
    public String getBaseRef() { return mBaseRef; }
    public void setBaseRef(String value) { mBaseRef = value; }
    public String getBasePriceCode() { return mBasePriceCode; }
    public void setBasePriceCode(String value) { mBasePriceCode = value; }
    public float getBasePrice() { return mBasePrice; }
    public void setBasePrice(float value) { mBasePrice = value; }
    public String getChangeSelling() { return mChangeSelling; }
    public void setChangeSelling(String value) { mChangeSelling = value; }
    public float getDebDealExcl() { return mDebDealExcl; }
    public void setDebDealExcl(float value) { mDebDealExcl = value; }
    public float getDebDealIncl() { return mDebDealIncl; }
    public void setDebDealIncl(float value) { mDebDealIncl = value; }
    public String getAuthoriseCode() { return mAuthoriseCode; }
    public void setAuthoriseCode(String value) { mAuthoriseCode = value; }
    public float getCustomVATRate() { return mCustomVATRate; }
    public void setCustomVATRate(float value) { mCustomVATRate = value; }
    public int getFreeNOOFBOX() { return mFreeNOOFBOX; }
    public void setFreeNOOFBOX(int value) { mFreeNOOFBOX = value; }
    public String getTileItem() { return mTileItem; }
    public void setTileItem(String value) { mTileItem = value; }
    public float getPromoMaxQuantity() { return mPromoMaxQuantity; }
    public float getLineDiscount() { return mLineDiscount; }
    public void setLinkQty(float value) { mLinkQty = value; }
}
