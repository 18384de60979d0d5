/*
 * Defines a local SQLite database file holding two tables: a wide line-item table, and a narrower
 * table whose rows carry a parent number, codes, a title and five text and five numeric slots. The
 * column names are public string constants available to other classes. The CREATE statements are
 * strings built from many of those constants, with some names written as literal text.
 * SQLiteOpenHelper calls onCreate when the file has no schema yet and onUpgrade when the stored
 * version is lower than DATABASE_VERSION; onUpgrade discards both tables and reruns onCreate.
 */
package com.solrinix.genreceiving.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * As an SQLiteOpenHelper, this opens the database lazily: nothing is created until
 * getReadableDatabase or getWritableDatabase is first called on an instance, and that call runs
 * onCreate or onUpgrade as needed before it returns.
 */
public class db extends SQLiteOpenHelper {

    /**
     * Primary key of both my_trolley and my_trolley_subs; both CREATE strings spell it as the
     * literal _recid, so changing this value would not rename the column.
     */
    public static final String  COLUMN_RECID = "_recid";
    public static final String  COLUMN_PIN = "_pin";
    public static final String  COLUMN_STATUS = "_status";
    public static final String  COLUMN_StockType = "_stocktype";
    public static final String  COLUMN_StockCode = "_stockcode";
    public static final String   COLUMN_EXCL01 = "_Excl01";
    public static final String   COLUMN_INCL01 = "_Incl01";
    public static final String   COLUMN_PRICE01 = "_Price01";
    public static final String   COLUMN_PRICE = "_PRICE";
    public static final String   COLUMN_PromoIncl = "_promoincl";
    public static final String   COLUMN_PromoExcl = "_promoexcl";
    public static final String   COLUMN_PromoType = "_promoType";
    public static final String   COLUMN_Title = "_Title";
    public static final String   COLUMN_PackUnit = "_packunit";
    public static final String   COLUMN_PriceIncl = "_priceincl";
    public static final String   COLUMN_PriceExcl = "_priceexcl";
    public static final String   COLUMN_CostIncl = "_costincl";
    public static final String   COLUMN_CostExcl = "_costexcl";
    /**
     * _qty is the last column in the my_trolley definition, so it is the one entry written without
     * a trailing comma; a column added after it must add that comma.
     */
    public static final String   COLUMN_Quantity = "_qty";
    public static final String   COLUMN_SERIAL = "_serial";
    public static final String   COLUMN_WH = "_wh";
    public static final String   COLUMN_OnHand = "_OnHand";
    public static final String   COLUMN_Rounding = "_rounding";
    /**
     * _LINE exists in both tables: my_trolley adds it through this constant and my_trolley_subs
     * writes the same name literally.
     */
    public static final String   COLUMN_LINENO = "_LINE";
    public static final String   COLUMN_PINTYPE = "_pintype";
    /**
     * These three values equal the constant names themselves. SQLite compares column names
     * case-insensitively, so any new constant must differ by more than letter case from every
     * existing name in the same table.
     */
    public static final String   COLUMN_BASEREF = "COLUMN_BASEREF";
    public static final String   COLUMN_BASETYPE = "COLUMN_BASETYPE";
    public static final String   COLUMN_BASELINE = "COLUMN_BASELINE";
    public static final String   COLUMN_RebAmnt = "_RebAmnt";
    public static final String   COLUMN_RebAvgAmnt = "_RebAvgAmnt";
    public static final String   COLUMN_ScaleItem = "_scaleitem";

    public static final String   COLUMN_Virtualcard = "COLUMN_Virtualcard";

    /**
     * The _NUM and _TEXT names exist only in my_trolley_subs, where they are written literally and
     * declared NOT NULL.
     */
    public static final String   COLUMN_NUM1 = "_NUM1";
    public static final String   COLUMN_NUM2 = "_NUM2";
    public static final String   COLUMN_NUM3 = "_NUM3";
    public static final String   COLUMN_NUM4 = "_NUM4";
    public static final String   COLUMN_NUM5 = "_NUM5";
    public static final String   COLUMN_SizeItem = "COLUMN_SizeItem";
    public static final String   COLUMN_TileItem = "COLUMN_TileItem";
    public static final String   COLUMN_FabricItem = "COLUMN_FabricItem";
    public static final String   COLUMN_DispatchID = "COLUMN_DispatchID";
    public static final String   COLUMN_TILEGRADE = "_TILEGRADE";

    public static final String   COLUMN_AuthoriseCode = "_AuthoriseCode";
    public static final String   COLUMN_GROUP = "_GROUP";
    public static final String   COLUMN_SUPPLIER = "_SUPPLIER";

    public static final String   COLUMN_TILESIZE = "_TILESIZE";
    public static final String   COLUMN_RECVNETUNIT = "COLUMN_RECVNETUNIT";
    public static final String   COLUMN_RECVNNET = "COLUMN_RECVNNET";

    public static final String   COLUMN_SizeCode = "COLUMN_SizeCode";
    public static final String   COLUMN_TEXT1 = "_TEXT1";
    public static final String   COLUMN_TEXT2 = "_TEXT2";
    public static final String   COLUMN_TEXT3 = "_TEXT3";
    public static final String   COLUMN_TEXT4 = "_TEXT4";
    public static final String   COLUMN_TEXT5 = "_TEXT5";
    public static final String   COLUMN_CUSTOM_VATRATE = "_CUSTOM_VATRATE";

    public static final String   COLUMN_QTYINVOICE = "_QTYInvoice";
    public static final String   COLUMN_QTYBalance = "_QTYBalance";
    public static final String   COLUMN_QTYRETURNED = "_QTYRETURNED";

    public static final String   COLUMN_REFERENCE = "_reference";
    public static final String   COLUMN_SALESREP = "_SalesRep";

    public static final String   COLUMN_EDITABLE = "_EDITABLE";
    public static final String   COLUMN_ScaleLine = "_ScaleLine";

    public static final String   COLUMN_Dept = "_Dept";

    public static final String   COLUMN_DIMENSIONS = "_DIMENSIONS";

    public static final String   COLUMN_SQMBOX = "_SQMBOX";

    public static final String   COLUMN_SuppCode = "COLUMN_SuppCode";
    public static final String   COLUMN_ORDERQTY = "COLUMN_ORDERQTY";
    public static final String   COLUMN_ORDERFREEQTY = "COLUMN_ORDERFREEQTY";
    public static final String   COLUMN_ORDERPRICE = "COLUMN_ORDERPRICE";
    public static final String   COLUMN_INVQTY = "COLUMN_INVQTY";
    public static final String   COLUMN_INVFREEQTY = "COLUMN_INVFREEQTY";
    public static final String   COLUMN_INVPRICE = "COLUMN_INVPRICE";
    public static final String   COLUMN_INVDISCOUNT = "COLUMN_INVDISCOUNT";
    public static final String   COLUMN_INVTAX = "COLUMN_INVTAX";
    public static final String   COLUMN_Invweight = "COLUMN_Invweight";
    public static final String   COLUMN_Invcases = "COLUMN_Invcases";
    public static final String   COLUMN_FOREIGNCCY = "COLUMN_FOREIGNCCY";
    public static final String   COLUMN_RATE = "COLUMN_RATE";
    public static final String   COLUMN_REBATECOST = "COLUMN_REBATECOST";
    public static final String   COLUMN_REBATENCOST = "COLUMN_REBATENCOST";

    public static final String   COLUMN_LINKCODENETCOST = "COLUMN_LINKCODENETCOST";

    public static final String   COLUMN_RolLCnt = "COLUMN_RolLCnt";

    public static final String   COLUMN_Returnline = "COLUMN_Returnline";

    public static final String   COLUMN_Returnreason = "COLUMN_Returnreason";

    public static final String   COLUMN_DispatchItem = "COLUMN_DispatchItem";

    /**
     * Counterparts of COLUMN_BASETYPE and COLUMN_BASEREF above but with different string values,
     * so each pair names two distinct my_trolley columns; code must pick the constant whose value
     * matches the column it means.
     */
    public static final String   COLUMN_BaseType = "_BaseType";
    public static final String   COLUMN_BaseRef = "_BaseRef";
    public static final String   COLUMN_BasePriceCode = "_BasePriceCode";
    public static final String   COLUMN_BasePrice = "_BasePrice";
    public static final String   COLUMN_LinkCode = "_linkcode";


    public static final String   COLUMN_DRCR = "_DRCR";

    public static final String   COLUMN_FreeQuantity = "_freeqty";
    public static final String   COLUMN_SPLITCODE = "_SplitCode";

    public static final String   COLUMN_LoyaltyPnts = "_LoyaltyPnts";

    public static final String   COLUMN_FreeStockCode = "_FreeStockCode";
    public static final String   COLUMN_FreeLinkCode = "_FreeLinkCode";
    public static final String   COLUMN_FreeStockQty = "_FreeStockQty";
    public static final String   COLUMN_FreePerQty = "_FreePerQty";
    public static final String   COLUMN_FreeDescription01 = "_FreeDescription01";

    public static final String   COLUMN_BINLOCATION = "_BINLOCATION";

    public static final String   COLUMN_PriceChange = "_PriceChange";

    public static final String   COLUMN_LINETOTALEXCL = "_LineTotalExcl";
    public static final String   COLUMN_LINETOTALINCL = "_LineTotalIncl";
    public static final String   COLUMN_LINETOTALCOSTEXCL = "_LineTotalCostExcl";
    public static final String   COLUMN_LINETOTALCOSTINCL = "_LineTotalCostIncl";
    public static final String   COLUMN_LINEVAT = "_LineVAT";
    public static final String   COLUMN_LINETOTAL = "_LineTotal";
    public static final String   COLUMN_PROFIT = "_Profit";
    public static final String   COLUMN_AVGCOSTEXCL = "_AvgCostExcl";
    public static final String   COLUMN_AVGCOSTINCL = "_AvgCostIncl";


    /**
     * _Code appears only in my_trolley_subs; _desc1, _desc2 and _Variant belong to my_trolley, and
     * _barcode is in both tables.
     */
    public static final String   COLUMN_Barcode = "_barcode";
    public static final String   COLUMN_Code = "_Code";
    public static final String   COLUMN_Description1 = "_desc1";
    public static final String   COLUMN_Description2 = "_desc2";
    public static final String   COLUMN_Variant = "_Variant";

    public static final String   COLUMN_INPUTRTOTAL = "COLUMN_INPUTRTOTAL";
    public static final String   COLUMN_INPUTITOTAL = "COLUMN_INPUTITOTAL";


    public static final String   COLUMN_AVAILABLE = "_AVAILABLE";
    public static final String   COLUMN_PROMONO = "_PROMONO";
    public static final String   COLUMN_SUPERVISOR = "_SUPERVISOR";
    public static final String   COLUMN_Supervisor2 = "_Supervisor2";
    public static final String   COLUMN_DiscountType = "_discType";
    public static final String   COLUMN_DiscountValue = "_discvalue";
    public static final String   COLUMN_ONLAYBYE = "_ONLAYBYE";
    public static final String   COLUMN_ONDISPATCH = "_ONDISPATCH";
    public static final String   COLUMN_SplitUnits = "_SplitUnits";
    public static final String   COLUMN_SplitQty = "_SplitQty";
    public static final String   COLUMN_PickQty = "_PickQty";


    public static final String   COLUMN_SerialTrack = "_SerialTrack";
    public static final String   COLUMN_SerialCount = "_SerialCount";
    public static final String   COLUMN_NegativeQty = "_NegativeQty";

    public static final String   COLUMN_ScaleType = "_ScaleType";
    public static final String   COLUMN_CO = "_co";
    public static final String   COLUMN_BRANCH = "_branch";
    public static final String   COLUMN_CHANGEPRICE = "_CHANGEPRICE";
    public static final String   COLUMN_MAX = "_max";

    public static final String   COLUMN_DEBDEALEXCL = "_DebDealExcl";
    public static final String   COLUMN_DEBDEALINCL = "_DebDealIncl";
    public static final String   COLUMN_LINEWEIGHT = "_LINEWEIGHT";

    public static final String   COLUMN_VATCODE = "_vatcode";
    public static final String   COLUMN_WEIGHT = "_WEIGHT";

    public static final String   COLUMN_MUP = "_mup";
    public static final String   COLUMN_GP = "_gp";
    public static final String   COLUMN_DiscP = "_discp";
    public static final String   COLUMN_DiscV = "_discv";
    public static final String   COLUMN_MaxDiscP = "_maxdiscp";
    public static final String   COLUMN_MaxDiscV = "_maxdiscv";
    public static final String   COLUMN_MinGP = "_mingp";
    public static final String   COLUMN_PriceCode = "_pricecode";

    public static final String   COLUMN_SINGLES = "_SINGLES";

    public static final String   COLUMN_FreeNOOFBOX = "_freeNOOFBOX";
    public static final String   COLUMN_NOOFBOX = "_NOOFBOX";
    public static final String   COLUMN_DispatchBox = "_DispatchBox";
    public static final String   COLUMN_DispatchBranch = "_DispatchBranch";
    public static final String   COLUMN_SubDept = "_SubDept";
    public static final String   COLUMN_SaleGroup = "_SaleGroup";
    /**
     * _PARENT is used only by my_trolley_subs, as a NOT NULL integer; no foreign-key clause ties
     * it to another table, so SQLite does not check its value against any row.
     */
    public static final String   COLUMN_PARENT = "_PARENT";
    public static final String   COLUMN_PROMOTOQTY = "_PromoToQTY";
    public static final String   COLUMN_PROMOFROMQTY = "_PromoFromQTY";
    public static final String   COLUMN_COSTDECIMAL = "_CostDecimal";
    public static final String   COLUMN_QTYDECIMAL = "_QtyDecimal";
    public static final String   COLUMN_SELLDECIMAL = "_SellDecimal";

    public static final String   COLUMN_DEBDeal = "_DEBDeal";

    public static final String   COLUMN_TrueMiscItem = "_TrueMiscItem";
    public static final String   COLUMN_CASES = "_CASES";
    public static final String   COLUMN_PALETTES = "_PALETTES";
    public static final String   COLUMN_MiscGP = "_MiscGP";

    /**
     * These values equal the constant names, and in my_trolley all eight of these columns are
     * declared float.
     */
    public static final String   COLUMN_Doccharges = "COLUMN_Doccharges";
    public static final String   COLUMN_Docdiscounts = "COLUMN_Docdiscounts";
    public static final String   COLUMN_Doctallyexcl = "COLUMN_Doctallyexcl";
    public static final String   COLUMN_Doctallyincl = "COLUMN_Doctallyincl";
    public static final String   COLUMN_Linetallyexcl = "COLUMN_Linetallyexcl";
    public static final String   COLUMN_Linetallyincl = "COLUMN_Linetallyincl";
    public static final String   COLUMN_Tonnagerebcosted = "COLUMN_Tonnagerebcosted";
    public static final String   COLUMN_Tonnagerebnoncosted = "COLUMN_Tonnagerebnoncosted";
    public static final String   COLUMN_ScaleValue = "_ScaleValue";
    public static final String   COLUMN_SplitPriceExcl = "_SplitPriceExcl";
    public static final String   COLUMN_SplitPriceIncl = "_SplitPriceIncl";

    public static final String   COLUMN_SplitRemQty = "_SplitRemQty";


    public static final String   COLUMN_PickBox = "_PickBox";
    public static final String   COLUMN_SellBelow = "_SellBelow";
    public static final String   COLUMN_OLD_EXCL = "_OLD_EXCL";
    public static final String   COLUMN_OLD_PRICE = "_OLD_PRICE";
    public static final String   COLUMN_OLD_INCL = "_OLD_INCL";

    public static final String   COLUMN_KIT_FUNCTION = "_KIT_FUNCTION";
    public static final String   COLUMN_OrdItemUnits = "_OrdItemUnits";

    public static final String   COLUMN_Promo = "_promo";
    public static final String   COLUMN_PromoCode = "_promoCode";
    public static final String   COLUMN_VarPromCount = "_VarPromCount";
    public static final String   COLUMN_VarPromMulti = "_VarPromMulti";

    /**
     * Each PIN text column is VARCHAR(100) in my_trolley; SQLite gives VARCHAR columns TEXT
     * affinity and does not enforce the length, so longer strings are stored whole.
     */
    public static final String   COLUMN_PIN_Header = "_textheader";
    public static final String   COLUMN_PIN_Body = "_textbody";
    public static final String   COLUMN_PIN_Help = "_texthelp";
    public static final String   COLUMN_PIN_Footer = "_textfooter";

    /**
     * These three names are written as literals near the top of the my_trolley definition, so
     * these values and that table text must be changed together.
     */
    public static final String   COLUMN_OrderNo = "COLUMN_OrderNo";
    public static final String   COLUMN_OrderLineNo = "COLUMN_OrderLineNo";
    public static final String   COLUMN_OrderLineRecID = "COLUMN_OrderLineRecID";

    public static final String   COLUMN_VATRATE = "_vatrate";
    public static final String   COLUMN_PackSize = "_packsize";
    /**
     * A non-null name makes SQLiteOpenHelper use a file in the app's database directory rather
     * than an in-memory database, so rows persist across app restarts until the tables are dropped
     * or the file is deleted.
     */
    private static final String DATABASE_NAME = "temp.db";
    /**
     * Stored in the file's user_version. When an existing file holds a lower number, opening it
     * runs onUpgrade, which here drops every row: raising this value, for example from 11 to 12,
     * empties both tables on the next open. A file with a higher stored number goes to the
     * helper's default onDowngrade, since none is overridden here.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * onUpgrade uses these names in its DROP statements, while parts of the CREATE strings spell
     * the table names literally, so both places must agree.
     */
    public static final String TABLE_Trolley = "my_trolley";
    public static final String TABLE_Trolley_Subs = "my_trolley_subs";

    /**
     * Builds the my_trolley CREATE statement by joining column names, most from the constants
     * above and some as literal text, each followed by a declared type. Under SQLite type
     * affinity, INT and INTEGER give integer affinity, FLOAT gives REAL and VARCHAR(n) gives TEXT
     * with n not enforced; for example, a three-character value fits in a VARCHAR(2) column. Apart
     * from _recid, no column carries a constraint, so an insert may omit any of them and get NULL.
     * IF NOT EXISTS makes the statement do nothing when the table is already there.
     */
    public static final String DATABASE_Trolley = "create table if not exists " + TABLE_Trolley +
            "(_recid INTEGER  primary key AUTOINCREMENT, " +
            "_ScaleValue FLOAT  ," +
            "COLUMN_OrderNo INTEGER ," +
            "COLUMN_OrderLineNo INTEGER ," +
            "COLUMN_OrderLineRecID INTEGER ," +
            "COLUMN_RolLCnt INTEGER ," +
            "COLUMN_FabricItem VARCHAR(2)  ," +
            COLUMN_LINENO + " INTEGER ," +
            "COLUMN_SizeItem VARCHAR(2)  ," +
            "COLUMN_TileItem VARCHAR(2)  ," +
            "COLUMN_DispatchItem VARCHAR(2)  ," +
            "COLUMN_SizeCode VARCHAR(20) ," +
            "COLUMN_DispatchID INT ," +
            COLUMN_FreeNOOFBOX + " INT ," +
            COLUMN_GROUP + " VARCHAR(10) ," +
            COLUMN_SUPPLIER + " VARCHAR(20) ," +
            COLUMN_EDITABLE + " VARCHAR(10)  ," +
            COLUMN_ScaleLine + " VARCHAR(10)  ," +
            COLUMN_ScaleItem + " VARCHAR(10)  ," +
            COLUMN_ScaleType + " VARCHAR(10)  ," +
            COLUMN_KIT_FUNCTION + " VARCHAR(10)  ," +
            COLUMN_OrdItemUnits + " INTEGER  ," +
            COLUMN_VarPromCount + " INTEGER  ," +
            COLUMN_VarPromMulti + " INTEGER  ," +
            COLUMN_SINGLES + " INTEGER  ," +
            COLUMN_ONLAYBYE + " float  ," +
            COLUMN_ONDISPATCH + " float  ," +
            COLUMN_AVAILABLE + " float  ," +
            COLUMN_OLD_PRICE + " float  ," +
            COLUMN_OLD_EXCL + " float  ," +
            COLUMN_OLD_INCL + " float  ," +
            COLUMN_SplitRemQty + " float  ," +
            COLUMN_PriceChange + " VARCHAR(10)  ," +
            COLUMN_CO + " VARCHAR(10)  ," +
            COLUMN_BRANCH + " VARCHAR(10)  ," +
            COLUMN_AuthoriseCode + " VARCHAR(50)  ," +
            COLUMN_CHANGEPRICE + " VARCHAR(10)  ," +
            COLUMN_BaseType + " VARCHAR(50)  ," +
            COLUMN_BaseRef + " VARCHAR(50)  ," +
            COLUMN_BasePriceCode + " VARCHAR(50)  ," +
            COLUMN_DEBDEALEXCL + " float  ," +
            COLUMN_DEBDEALINCL + " float  ," +
            COLUMN_BasePrice + " float  ," +
            COLUMN_DispatchBox + " INTEGER  ," +
            COLUMN_DispatchBranch + " VARCHAR(50)  ," +
            COLUMN_QTYBalance + " float  ," +
            COLUMN_QTYRETURNED + " float  ," +
            COLUMN_SUPERVISOR + " VARCHAR(50)  ," +
            COLUMN_Supervisor2 + " VARCHAR(50)  ," +
            COLUMN_FreeStockQty + " float  ," +
            COLUMN_FreePerQty + " float  ," +
            COLUMN_RebAvgAmnt + " float  ," +
            COLUMN_BINLOCATION + " VARCHAR(50)  ," +
            COLUMN_FreeStockCode + " VARCHAR(20)  ," +
            COLUMN_FreeLinkCode + " VARCHAR(20)  ," +
            COLUMN_FreeDescription01 + " VARCHAR(50)  ," +
            COLUMN_PriceIncl + " float  ," +
            COLUMN_PriceExcl + " float  ," +
            COLUMN_PRICE + " float  ," +
            COLUMN_EXCL01 + " float  ," +
            COLUMN_INCL01 + " float  ," +
            COLUMN_PRICE01 + " float  ," +
            COLUMN_VATRATE + " float  ," +
            COLUMN_VATCODE + " VARCHAR(50)  ," +
            COLUMN_MAX + " float  ," +
            COLUMN_RebAmnt + " float  ," +
            COLUMN_CostExcl + " float  ," +
            COLUMN_CostIncl + " float  ," +
            COLUMN_PromoIncl + " float  ," +
            COLUMN_PromoExcl + " float  ," +
            COLUMN_CUSTOM_VATRATE + " float  ," +
            COLUMN_PROMOFROMQTY + " float  ," +
            COLUMN_PROMOTOQTY + " float  ," +
            COLUMN_DiscountValue + " float  ," +
            COLUMN_Description1 + " VARCHAR(50)  ," +
            COLUMN_Description2 + " VARCHAR(50)   ," +
            COLUMN_StockType + " VARCHAR(1)  ," +
            COLUMN_StockCode + " VARCHAR(25)  ," +
            COLUMN_Barcode + " VARCHAR(50)   ," +
            COLUMN_PriceCode + " VARCHAR(25)   ," +
            COLUMN_LinkCode + " VARCHAR(25) ," +
            COLUMN_WH + " VARCHAR(25)  ," +
            COLUMN_MUP + " float   ," +
            COLUMN_GP + " float   ," +
            COLUMN_DiscP + " float   ," +
            COLUMN_DiscV + " float   ," +
            COLUMN_MaxDiscP + " float   ," +
            COLUMN_MaxDiscV + " float   ," +
            COLUMN_MinGP + " float   ," +
            COLUMN_Rounding + " VARCHAR(10)   ," +
            COLUMN_DiscountType + " VARCHAR(25) ," +
            COLUMN_PromoType + " VARCHAR(25)  ," +
            COLUMN_Promo + " VARCHAR(25) ," +
            COLUMN_PromoCode + " VARCHAR(25)   ," +
            COLUMN_PROMONO + " VARCHAR(25)   ," +
            COLUMN_STATUS + " VARCHAR(1)  ," +
            COLUMN_PackSize + " VARCHAR(25) ," +
            COLUMN_PackUnit + " float  ," +
            COLUMN_PIN + " VARCHAR(100)  ," +
            COLUMN_PINTYPE + " VARCHAR(100)  ," +
            COLUMN_REFERENCE + " VARCHAR(100)  ," +
            COLUMN_SERIAL + " VARCHAR(100)  ," +
            COLUMN_PIN_Header + " VARCHAR(100)  ," +
            COLUMN_PIN_Body + " VARCHAR(100)  ," +
            COLUMN_PIN_Help + " VARCHAR(100)  ," +
            COLUMN_PIN_Footer + " VARCHAR(100)  ," +
            COLUMN_SALESREP + " VARCHAR(100)  ," +
            COLUMN_LINEVAT + " FLOAT  ," +
            COLUMN_LINETOTALEXCL + " FLOAT  ," +
            COLUMN_LINETOTALINCL + " FLOAT  ," +
            COLUMN_LINETOTALCOSTEXCL + " FLOAT  ," +
            COLUMN_LINETOTALCOSTINCL + " FLOAT  ," +
            COLUMN_PROFIT + " FLOAT  ," +
            COLUMN_AVGCOSTINCL + " FLOAT  ," +
            COLUMN_AVGCOSTEXCL + " FLOAT  ," +
            COLUMN_LINETOTAL + " FLOAT  ," +
            COLUMN_QTYDECIMAL + " INT  ," +
            COLUMN_COSTDECIMAL + " INT  ," +
            COLUMN_SELLDECIMAL + " INT  ," +
            COLUMN_QTYINVOICE + " FLOAT  ," +
            COLUMN_DEBDeal + " VARCHAR(100)  ," +
            COLUMN_SellBelow + " VARCHAR(100)  ," +
            COLUMN_TrueMiscItem + " VARCHAR(100)  ," +
            COLUMN_Dept + " VARCHAR(100)  ," +
            COLUMN_SubDept + " VARCHAR(100)  ," +
            COLUMN_SaleGroup + " VARCHAR(100)  ," +
            COLUMN_DIMENSIONS + " FLOAT  ," +
            COLUMN_DRCR + " VARCHAR(100)  ," +
            COLUMN_SQMBOX + " FLOAT  ," +
            COLUMN_TILESIZE + " VARCHAR(100)  ," +
            COLUMN_TILEGRADE + " VARCHAR(100)  ," +
            COLUMN_NOOFBOX  + " INT  ," +
            COLUMN_CASES + " FLOAT  ," +
            COLUMN_PALETTES + " FLOAT  ," +
            COLUMN_WEIGHT + " FLOAT  ," +
            COLUMN_LINEWEIGHT + " FLOAT  ," +
            COLUMN_MiscGP + " FLOAT  ," +
            COLUMN_FreeQuantity + " float   ," +
            COLUMN_SPLITCODE + " INT   ," +
            COLUMN_LoyaltyPnts + " INT   ," +
            COLUMN_SplitQty + " INT   ," +
            COLUMN_SplitUnits + " INT   ," +
            COLUMN_SplitPriceExcl + " float   ," +
            COLUMN_SplitPriceIncl + " float   ," +
            COLUMN_PickQty + " float   ," +
            COLUMN_PickBox + " INT   ," +
            COLUMN_SerialTrack + " " + " VARCHAR(100)   ," +
            COLUMN_Variant + " " + " VARCHAR(100)   ," +
            COLUMN_SerialCount + " INT   ," +
            COLUMN_OnHand + " float   ," +
            COLUMN_NegativeQty + " " + " VARCHAR(100)   ," +
            COLUMN_SuppCode + " " + " VARCHAR(100)   ," +
            COLUMN_ORDERQTY + " float   ," +
            COLUMN_ORDERFREEQTY + " float   ," +
            COLUMN_ORDERPRICE + " float   ," +
            COLUMN_INVQTY + " float   ," +
            COLUMN_INVFREEQTY + " float   ," +
            COLUMN_INVPRICE + " float   ," +
            COLUMN_INVDISCOUNT + " float   ," +
            COLUMN_INVTAX + " float   ," +
            COLUMN_Invweight + " float   ," +
            COLUMN_Invcases + " float   ," +
            COLUMN_FOREIGNCCY + " " + " VARCHAR(100)   ," +
            COLUMN_RATE + " float   ," +
            COLUMN_REBATECOST + " float   ," +
            COLUMN_REBATENCOST + " float   ," +
            COLUMN_INPUTRTOTAL + " VARCHAR(10)    ," +
            COLUMN_INPUTITOTAL + " VARCHAR(10)    ," +
            COLUMN_BASETYPE + " " + " VARCHAR(100)   ," +
            COLUMN_BASEREF + " " + " VARCHAR(100)   ," +
            COLUMN_BASELINE + " " + " VARCHAR(100)   ," +
            COLUMN_LINKCODENETCOST + " float   ," +
            COLUMN_Virtualcard + " " + " VARCHAR(100)   ," +
            COLUMN_Doccharges + " float   ," +
            COLUMN_Docdiscounts + " float   ," +
            COLUMN_RECVNETUNIT + " float   ," +
            COLUMN_RECVNNET + " float   ," +
            COLUMN_Doctallyexcl + " float   ," +
            COLUMN_Doctallyincl + " float   ," +
            COLUMN_Linetallyexcl + " float   ," +
            COLUMN_Linetallyincl + " float   ," +
            COLUMN_Tonnagerebcosted + " float   ," +
            COLUMN_Tonnagerebnoncosted + " float   ," +
            COLUMN_Returnline + " " + " VARCHAR(100)   ," +
            COLUMN_Returnreason + " " + " VARCHAR(100)   ," +
            COLUMN_Quantity + " float   " +
            "); " +
            "CREATE INDEX idx_my_trolley ON my_trolley (_co," +
            "_branch," +
            "_stockcode," +
            "_linkcode," +
            "_barcode) " +
            "CREATE INDEX idx_my_trolley1 ON my_trolley (_co," +
            "_branch) "+
            "CREATE INDEX idx_my_trolley2 ON my_trolley (_stockcode," +
            "_linkcode," +
            "_barcode)";

    /**
     * The my_trolley_subs CREATE statement is written entirely with literal names. All sixteen
     * columns other than _recid and _LINE are NOT NULL, so an insert that omits any of them is
     * rejected by SQLite with a constraint failure; an empty string or 0 does satisfy NOT NULL.
     * _recid uses AUTOINCREMENT, so its values are never reused after deletes; SQLite tracks the
     * highest one in sqlite_sequence.
     */
    public static final String DATABASE_Trolley_Subs = "create table if not exists my_trolley_subs(" +
            "_recid INTEGER  primary key AUTOINCREMENT, " +
            "_PARENT INTEGER not null,"+
            "_LINE INTEGER ," +
            "_stockcode VARCHAR(25) not null," +
            "_barcode VARCHAR(50)  not null,"+
            "_linkcode VARCHAR(25) not  null," +
            "_Code VARCHAR(25) not null," +
            "_Title VARCHAR(50) not null," +
            "_TEXT1 VARCHAR(100) not null," +
            "_TEXT2 VARCHAR(100) not null," +
            "_TEXT3 VARCHAR(100) not null," +
            "_TEXT4 VARCHAR(100) not null," +
            "_TEXT5 VARCHAR(100) not null," +
            "_NUM1 FLOAT not null," +
            "_NUM2 FLOAT not null," +
            "_NUM3 FLOAT not null," +
            "_NUM4 FLOAT not null," +
            "_NUM5 FLOAT  not null); " +
            "CREATE INDEX idx_my_trolley_subs ON my_trolley_subs (_stockcode," +
            "_linkcode," +
            "_Code) " +
            "CREATE INDEX idx_my_trolley_subs1 ON my_trolley_subs (_stockcode," +
            "_linkcode) " +
            "CREATE INDEX idx_my_trolley_subs3 ON my_trolley_subs (_PARENT) " +
            "CREATE INDEX idx_my_trolley_subs2 ON my_trolley_subs (_stockcode," +
            "_linkcode," +
            "_barcode)";

    /**
     * Opens nothing by itself; the helper uses the context to locate the file when a database is
     * first requested.
     */
    public db(Context context) {

        // Passing a null CursorFactory means queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    /**
     * The helper calls this only when the file reports user_version 0, and onUpgrade below also
     * calls it directly on the same connection.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Keeps SQLite temporary tables and indices in memory instead of temporary files. Like
        // cache_size, this setting belongs to the connection and is not stored in the file, so it
        // applies to the connection that runs onCreate, on first creation or after an upgrade.
        database.execSQL("PRAGMA TEMP_STORE  = MEMORY");
        // A positive cache_size counts pages, so 100000 allows up to that many cached pages on
        // this connection; with 4096-byte pages the ceiling is 100000 × 4096 ≈ 410 MB, reached
        // only if that much data is actually read.
        database.execSQL("PRAGMA CACHE_SIZE  = 100000");
        // Creates my_trolley before my_trolley_subs; neither table definition refers to the other,
        // so this order carries no dependency.
        database.execSQL(DATABASE_Trolley);
        database.execSQL( DATABASE_Trolley_Subs);

    }

    /**
     * oldVersion and newVersion are ignored: any upgrade, for example 10 to 11 or 3 to 11, removes
     * both tables with all their rows and rebuilds the current schema, so no data survives a
     * version bump.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps each drop from failing when that table is missing, for example in a file
        // created before it existed.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Trolley);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Trolley_Subs);
        onCreate(db);
    }

}
