/*
 * Numeric command codes, one per server operation, which callers pass as the cmd argument of
 * JavaLogic's execute methods and which JavaLogic itself uses for the annex-list request. Codes
 * are grouped in numeric ranges by area (account, goods, orders, collection and discussion,
 * address, messages, cart), but they are not declared in numeric order. Every value is distinct,
 * so code that switches on cmd can tell which operation it is handling.
 */
package com.tormeZa;

public final class Cmd {
	//--------------------与服务器交互------------------	
		//登录接口
		public static final int CMD_LOGIN=1;
		
		//发送验证码接口
		public static final int CMD_SND_CHECK_CODE=2;
		//校验验证码接口
		public static final int CMD_VALIDATE_CHECK_CODE=3;
		//注册接口
		public static final int CMD_REGISTER=4;
		//密码重置接口
		public static final int CMD_CHANGE_USER_PWD=5;
		//密码重置接口
		public static final int CMD_UPDATE_USER_PWD=6;
		//注册发验证码接口
		public static final int CMD_REGISTER_SND_CHECK_CODE=7;

		//获取用户接口
		public static final int CMD_SEARCH_USER=8;
		//修改用户姓名
		public static final int CMD_UPDATE_USER_NAME=120;
		//////////////////////商品相关
		//获取首页商品
		public static final int CMD_GET_FIRST_VIEW_GOODS=20;
		//获取热门推荐商品信息
		public static final int CMD_GET_RECOMMENDED_GOODS=21;
		
		//获取商品详情
		public static final int CMD_GET_GOODS_DETAIL=22;
		//获取商品展示图片
		public static final int CMD_GET_GOODS_AnnexList=23;
		//获取分类二级列表
		public static final int CMD_GET_CATEGORY_2_LIST=25;
		
		//获取三级分类对应的商品列表接口
		public static final int CMD_GET_CATEGORY_3_GOODS=26;
		//获取商品检索列表接口
		public static final int CMD_SEARCH_GOODS=27;
		/**
		 * The benefit list query uses 65, next to the ad code 60 rather than with the goods codes
		 * 20 to 27.
		 */
		public static final int CMD_SEARCH_BENEFIT_LIST=65;
		//获取城市列表
		public static final int CMD_SEARCH_CITY_LIST=100;
		//获取用户所在经纬度
		public static final int CMD_SEARCH_USERLATLNG=101;
		
		//////广告列表
		public static final int CMD_SEARCH_AD_LIST=60;
		//创建订单
		public static final int CMD_CREATE_ORDER=30;
		//获取订单列表
		public static final int CMD_SEARCH_ORDER_LIST=31;
		//获取订单统计
		public static final int CMD_SEARCH_ORDER_SUM=110;
		//删除订单
		public static final int CMD_DEL_ORDER=32;
		//获取订单详情
		public static final int CMD_SEARCH_ORDER_DETAIL=33;
		//修改订单状态
		public static final int CMD_UPDATE_ORDER_STATUS=34;
		//////创建退款申请
		public static final int CMD_CREATE_ORDER_REFUND_PAY=80;
		//获取退款信息
		public static final int CMD_SEARCH_REFUND_PAY_INFO=81;
		
		//***********收藏相关*************
		//收藏商品
		public static final int CMD_COLLECT_GOODS=35;
		//获取收藏列表
		public static final int CMD_SEARCH_COLLECT=37;
		//取消收藏
		public static final int CMD_CANCEL_COLLECT=36;
		//创建评论
		public static final int CMD_CREATE_USER_DISCUSS=38;
		//删除评论
		public static final int CMD_DEL_USER_DISCUSS=39;
		//获取评论列表
		public static final int CMD_SEARCH_USER_DISCUSS=40;
		// 地址相关
		//获取地址列表
		public static final int CMD_SEARCH_ADDRESS_LIST=45;
		//增加地址
		public static final int CMD_ADD_ADDRESS=46;
		//修改地址
		public static final int CMD_UPDATE_ADDRESS=47;
		//删除地址
		public static final int CMD_DELETE_ADDRESS=48;
		//获取消息
		public static final int CMD_SEARCH_MSG=55;
		//删除消息
		public static final int CMD_DELETE_MSG=56;
		//兑换代金券
		public static final int CMD_EXCHANGE_CASH_COUPON=58;
		//添加反馈信息
		public static final int CMD_ADD_FEED_BACK=70;
		//检查版本信息
		public static final int CMD_VERSION_CHECK=71;
		//购物车操作接口
		public static final int CMD_GET_SHOPPING_CART=90;
		/**
		 * Cart add, modify and delete take 91 to 93, directly after CMD_GET_SHOPPING_CART at 90.
		 */
		public static final int CMD_ADD_SHOPPING_CART=91;
		public static final int CMD_MODIFY_SHOPPING_CART=92;
		public static final int CMD_DELETE_SHOPPING_CART=93;
		//上传图片
		public static final int CMD_UPLOAD_IMG=130;
		

}
