/*
 * Groups the plain data records that JavaLogic's getters hand back to callers. Each is a nested
 * class made only of public fields, with no methods or checks. Records nest into trees: a goods
 * detail carries an array of attribute groups, each with its own small attributes, plus an array
 * of discussions, while order records carry arrays of line items and payments. Some nested classes
 * are static and can be built on their own; the others are inner classes, so creating one with new
 * needs an enclosing BusinessUtil instance. Times, flags and coordinates are kept as strings or
 * ints exactly as given, with no parsing here.
 */
package com.tormeZa;

public class BusinessUtil {

	public static class JProductModelStruct {
		public String ProductCode; 
		public String DiscussContent;
		
	}
	
	/**
	 * BenefitNum and BenefitSellNum are separate counts, and the begin and end times are raw
	 * strings; nothing here keeps the sold count under the total or checks that the window is
	 * ordered.
	 */
	public static class JBenefitGoods {
		public String ProductName;
		public String ProductCode;
		public float MarketPrice;
		public float SalePrice;
		public String Detail;
		public String IsDefaultPic;
		public int BenefitNum;
		public int BenefitSellNum;
		public int Status;
		public String beginTime;
		public String endTime;
		public int IsBenefit;
		public String  ProductPrecent;
		
	}

	
	/**
	 * A cart line copies the product fields and the same benefit fields as JBenefitGoods, adding
	 * the chosen Num, the chosen ProductAttribute text and a BenefitStatus kept apart from Status.
	 */
	public static class JShoppingCart {

		public String ProductCode;
		public String ProductName ;
		public float MarketPrice ;
		public String ProductAttribute;
		public String ProductDetail ;
		public String IsDefaultPic ;
		public float SalePrice ;
		public int Num ;
		public int Status ;
		
		public int BenefitNum;
		public int BenefitSellNum;
		public String beginTime;
		public String endTime;
		public int IsBenefit;
		public String   ProductPrecent;
		public int BenefitStatus;


	}

	public static class CGoodsBrief {
	}

	/**
	 * This is an inner class, unlike most records here, so construction needs an outer instance,
	 * as in new BusinessUtil().new JGoodsBrief().
	 */
	public class JGoodsBrief { 
		public String ProductCode; 
		public String ProductName ;
		public float MarketPrice ;
		public float SalePrice ;
		public String Detail;
		public String ImgUrl ;
 
		 
		 
	}
	
	public static class JADStruct {
		public String AdvertisementName;
		public String ProductCode;
		public String Path;
		 
	}

	public static class JVersionStruct {
		public String VersionCode;
		public String VersionNum ;
		public String PlatForm;
		public String Path ;
		public String Detail ;
		 
	}
	
	/**
	 * This is the leaf of the attribute tree, and JBigAttribute holds an array of these; no field
	 * here is initialised, so every field and array reads null until assigned.
	 */
	public class SmallAttribute  implements java.io.Serializable{
		
		public String SmallAttrCode ;
		public String SmallAttrName;


		 
	}
	
	public class JBigAttribute implements java.io.Serializable{
		
		public String BigAttrCode; 
		public String BigAttrName;
		public SmallAttribute[] SmallAttributeList;

	 
	}
	
	/**
	 * Besides its scalar product fields, this record carries the BigAttriList and DiscussList
	 * arrays, both null until set, so code that loops over them has to check first.
	 */
	public class JGoodsDetail  implements java.io.Serializable{
	 
		public String ProductCode;
		public String ProductName;
		public float MarketPrice ;
		public float SalePrice ;
		public String IsDefaultPic;
		
		public String Detail;  
		

		public JBigAttribute[] BigAttriList ;

		public JGoodsDiscuss[]  DiscussList;

		
		public String BigCategory ;
		public String SmallCategory;
		public String ProductParameter;
		
		public float Praise ;
		public int SellNum ;
		public int Status ;

		/**
		 * This is an int flag rather than a boolean, like Status here and IsBenefit in the benefit
		 * records.
		 */
		public int IsCollectProduct;
		
	 
	}
	
	public class JGoodsDiscuss  implements java.io.Serializable{
		public String DiscussContent ;
		public String  Mobeil ; 
		public String Path ;
		public String DiscussTime ;
		 
	}
	
	public class JCategoryLevel2{
		public String CategoryCode;
		public String CategoryName; 
		public String CategoryLevel ;
		public String  Path ;
		public String  ParentCode ;
	 
	}
	
	public static class JCityStruct{
		public String CityCode;
		public String CityName; 
 
	}

	public static class JOrderPays {
		public float PayAmount;
		public int PayType;
		public String SerialNum;

	}

	/**
	 * This line item is shared by the create, list and detail order records; being static and
	 * Serializable, it serialises without any enclosing BusinessUtil instance.
	 */
	public static class JOrderCommoditys implements java.io.Serializable {
		public String ShoopingId;
		public String ProductName;
		public String ProductCode;
		public float MarketPrice;
		public float SalePrice;
		public String ProductAttribute;
		public String ProductDetail;
		public String DefaultPic;
		public float BasePrice;
		public int Num;
	}


    /**
     * Quantity and TotalPrice are stored beside the OrderCommoditys and OrderPays arrays, and
     * nothing in this class derives one from the other, so callers set them to match.
     */
    public static class JCreateOrderStruct {
		public String UserCode;
		public String UserName;
		public String ContactName;
		public String ContactMobile;
		public String ContactAddress;
		public String Remarks;
		public int Quantity;
		public float TotalPrice;
		public JOrderPays[] OrderPays;
		public JOrderCommoditys[] OrderCommoditys;

	}
	
	
	/**
	 * The list summary keeps both TotalPrice and ActualPrice, so any difference between them is
	 * carried as given rather than computed.
	 */
	public static class JCOrderStruct {
		public String OrderCode;
		public String ConsignorUserCode;
		public String ConsignorPhone;
		public String ContactMobile;
		public String UserCode; 
		public String CreateOrderTime;  
		public int Quantity;
		public float TotalPrice;
		public float ActualPrice;
		public int Status; 
		public JOrderCommoditys[] OrderCommoditys;

	}
	
	/**
	 * The full order view adds contact fields and the payments array to the line items, but holds
	 * none of the price totals that JCOrderStruct has.
	 */
	public static class JCOrderDetail {
		public String OrderCode;
		
		public String ConsignorUserCode;
		public String ConsignorPhone; 
		public String UserCode;
		
		public String CreateOrderTime;
		
		public String Remarks;
		public String ContactName;
		public String ContactMobile;
		public String ContactAddress;
		
		public int Status; 
		public JOrderCommoditys[] OrderCommoditys;
		

		public JOrderPays[] OrderPays;
	}
	
	public static class JOrderRefundPayStruct {
		public String RefundPayCode;
		public String UserCode;
		public String UserName;
		public String OrderCode;
		public String CreateDateTime;
		public int Status;
		public float RefundPayMoney;  
		public String ReturnReson;
		public String DealDetail;
		
	}

	/**
	 * ShortContent is a separate field from Content and is not derived from it here.
	 */
	public static class JMessageInfo {

		public String MessageInfoCode ;

		public String UserCode ;

		public String SendUserCode ;

		public String Title;

		public String SendUserName;

		public String Content  ;

		public String ShortContent ;

		public String SendTime ;

		public int MessageType;
	}
	
	/**
	 * This inner class holds the logged-in user; JavaLogic reports a login exactly when the stored
	 * instance is non-null, and the int counters below are plain counts as supplied.
	 */
	public class JUserInfo {
		
		public String UserCode ;     
		public int IsFree;
		
	 
		public String CardNumber ;      
		public String UserName ;      
		public String LoginName ;      
		public String Mobile    ;     
		public String Sex  ;          
		public String Email ;         
		public String path   ;        
		public int Status   ;         
		public int CustomerService;// service
		public int StayPaid    ;
		public int StayDiscuss ;
		public int CreatOrder  ;
		//积分
		public int Integral ;
		//代金券
		public int Coupons;
		public int	Delivery; //待发件数量
	
		 
	}
	
	public static class JDetailAddress {
		public String Address ;       
		public String Mobile ;        
		public String IsDefault ;     
		public String UserCode ;      
		public String AddressCode   ; 
		public String UserName ;      
	 
	}

	/**
	 * The coordinates stay as strings, lng first, so a caller must parse them before any numeric
	 * use.
	 */
	public static class JUserLatIngStruct
	{
		public String lng; 
		public String lat;
	};
	
	
	
}
