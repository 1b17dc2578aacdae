/*
 * Carries one order, with its customer and product, between screens as a Parcelable. The three
 * date setters reformat server timestamps through MyDateFormat. setOrderStatus and setRefundEasy
 * also derive the Chinese labels orderStatusCh and refundEasyCh through statemean and
 * refundEasymean. writeToParcel and the Parcel constructor move sixteen values in one fixed order,
 * nesting Customer and ProductNewInfo as parcelables. The eleven-argument constructor assigns
 * fields directly, so it skips both the reformatting and the label derivation.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltemex.tripawaySp.view.date.MyDateFormat;

public class MyOrderInfo implements Parcelable
{
	private String id;
    private String orderNum;
    private String orderTime;
    private String periodStart;
    private String periodEnd;
    private String orderStatus;
    /**
     * statemean derives this label whenever setOrderStatus runs; a later call to setOrderStatusCh
     * can overwrite it.
     */
    private String orderStatusCh;
    private String refundEasy;
    private String refundEasyCh;
    private String price;
    private String totalPrice;
    private String leaveword;
    private String amount;
    private Customer customer;
    private ProductNewInfo MyProductInfo;
    private String statements;


    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		// Converts yyyyMMddHHmmss to yyyy/MM/dd HH:mm and drops the seconds. Any exception leaves
		// an empty string rather than the raw value.
		try {
			//预约时间
			this.orderTime = MyDateFormat.ConverToString(MyDateFormat.ConverToDate(orderTime, "yyyyMMddHHmmss"), "yyyy/MM/dd HH:mm");
		} catch (Exception e) {
			this.orderTime = "";
			e.printStackTrace();
		}
	}

	public String getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(String periodStart) {
		// Turns date-only yyyyMMdd input into yyyy/MM/dd; setPeriodEnd repeats the same conversion
		// and the same empty-string fallback.
		try {
			this.periodStart = MyDateFormat.ConverToString(MyDateFormat.ConverToDate(periodStart, "yyyyMMdd"), "yyyy/MM/dd");
		} catch (Exception e) {
			this.periodStart = "";
			e.printStackTrace();
		}
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(String periodEnd) {
		try {
			this.periodEnd = MyDateFormat.ConverToString(MyDateFormat.ConverToDate(periodEnd, "yyyyMMdd"), "yyyy/MM/dd");
		} catch (Exception e) {
			this.periodEnd = "";
			e.printStackTrace();
		}
	}

	public String getOrderStatusCh() {
		return orderStatusCh;
	}

	public void setOrderStatusCh(String orderStatusCh) {
		this.orderStatusCh = orderStatusCh;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
		// Must run after the assignment, since statemean reads the field just set. Assigning
		// orderStatus directly elsewhere leaves orderStatusCh stale.
		statemean();
	}

	public String getRefundEasyCh() {
		return refundEasyCh;
	}

	public void setRefundEasyCh(String refundEasyCh) {
		this.refundEasyCh = refundEasyCh;
	}

	public String getRefundEasy() {
		return refundEasy;
	}

	public void setRefundEasy(String refundEasy) {
		this.refundEasy = refundEasy;
		// refundEasymean reads the field just stored, so this call has to follow the assignment.
		refundEasymean();
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getLeaveword() {
		return leaveword;
	}

	public void setLeaveword(String leaveword) {
		this.leaveword = leaveword;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	

	public ProductNewInfo getMyProductInfo() {
		return MyProductInfo;
	}

	public void setMyProductInfo(ProductNewInfo MyProductInfo) {
		this.MyProductInfo = MyProductInfo;
	}

	public MyOrderInfo() {
		super();
	}


	/**
	 * id, totalPrice and statements are not set here. The raw date, status and refund strings are
	 * stored without the conversions the setters perform.
	 */
	public MyOrderInfo(String orderNum, String orderTime, String periodStart,
			String periodEnd, Customer customer, String orderStatus,
			String refundEasy, String price, ProductNewInfo MyProductInfo, String amount, String leaveword) {
		super();
		this.orderNum = orderNum;
		this.orderTime = orderTime;
		this.periodStart = periodStart;
		this.periodEnd = periodEnd;
		this.customer = customer;
		this.orderStatus = orderStatus;
		this.refundEasy = refundEasy;
		this.price = price;
		this.MyProductInfo = MyProductInfo;
		this.amount = amount;
		this.leaveword = leaveword;
	}
	
	/**
	 * 订单状态中文说明
	 */
    private void statemean(){
    	// Cleared first, so a code missing from the table yields an empty label instead of the
    	// label of an earlier status.
    	orderStatusCh = "";
    	switch (orderStatus) {
		case "book_expire":{//订单过期
			orderStatusCh = "订单过期";
		}break;
		case "book_success":{//订单成功
			orderStatusCh = "订单成功";
		}break;
		case "services_running":{//服务进行中
			orderStatusCh = "服务进行";
		}break;
		case "refund_failure":{//退款失败
			orderStatusCh = "申请失败";
		}break;
		case "refund_success":{//退款成功
			orderStatusCh = "退订成功";
		}break;
		case "service_end":{// 服务结束
			orderStatusCh = "服务结束";
		}break;
		case "refund_running":{// 退款中
			orderStatusCh = "退订中";
		}break;
		case "service_pause":{// 服务暂停
			orderStatusCh = "服务暂停";
		}break;
		case "staff_handle":{//客服处理
			orderStatusCh = "客服处理";
		}break;
		case "refund_succ":{// 已退订
			orderStatusCh = "已退订";	
		}break;
		case "serv_process":{// 正常
			orderStatusCh = "正常";	
		}break;
		case "apply_success":{// 预订成功
			orderStatusCh = "预订成功";	
		}break;
		case "serv_over":{// 行程结束
			orderStatusCh = "行程结束";
		}break;	
		case "apply_refund":{//申请退款
			orderStatusCh = "退订申请";
		}break;	
		case "refund_process":{// 要求退订
			orderStatusCh = "要求退订";
		}break;
		default:
			break;
		}
    }
    
    /**
     * 退订弹性中文说明
     */
    private void refundEasymean(){
    	// The upper-case and lower-case spellings share one branch by falling through the empty
    	// upper-case case. Any other spelling, such as mixed case, reaches default and leaves
    	// refundEasyCh unchanged, unlike statemean, which clears its label first.
    	switch (refundEasy) {
		case "MIDDLE":;
		case "middle":{// 适中
			refundEasyCh = "适中";
		}break;
		case "SUPER":;
		case "super":{// 非常严格
			refundEasyCh = "非常严格";
		}break;
		case "LOW":;
		case "low":{// 灵活
			refundEasyCh = "灵活";
		}break;
		case "HIGH":;
		case "high":{// 严格
			refundEasyCh = "严格";
		}break;
		default:
			break;
		}
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(orderNum);
		dest.writeString(orderTime);
		dest.writeString(periodStart);
		dest.writeString(periodEnd);
		dest.writeString(orderStatus);
		dest.writeString(orderStatusCh);
		dest.writeString(refundEasy);
		dest.writeString(refundEasyCh);
		dest.writeString(price);
		dest.writeString(totalPrice);
		dest.writeString(leaveword);
		dest.writeString(amount);
		// With flags 0 here and the class loaders passed on read, the nested Customer and
		// ProductNewInfo are rebuilt through their own CREATOR fields. A null reference is
		// written, and read back, as null.
		dest.writeParcelable(customer, 0);
		dest.writeParcelable(MyProductInfo, 0);
		dest.writeString(statements);
	}
	
	/**
	 * Reads in the same order that writeToParcel writes, so both methods must change together. The
	 * derived labels are restored from the parcel, not recomputed.
	 */
	public MyOrderInfo(Parcel in) {
		this.id = in.readString();
		this.orderNum = in.readString();
		this.orderTime = in.readString();
		this.periodStart = in.readString();
		this.periodEnd = in.readString();
		this.orderStatus = in.readString();
		this.orderStatusCh = in.readString();
		this.refundEasy = in.readString();
		this.refundEasyCh = in.readString();
		this.price = in.readString();
		this.totalPrice = in.readString();
		this.leaveword = in.readString();
		this.amount = in.readString();
		this.customer = in.readParcelable(Customer.class.getClassLoader());
		this.MyProductInfo = in.readParcelable(ProductNewInfo.class.getClassLoader());
		this.statements = in.readString();
	}

	/**
	 * Android looks this up by the name CREATOR; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MyOrderInfo> CREATOR = new Creator<MyOrderInfo>() {

		@Override
		public MyOrderInfo createFromParcel(Parcel source) {
			return new MyOrderInfo(source);
		}

		@Override
		public MyOrderInfo[] newArray(int size) {
			return new MyOrderInfo[size];
		}
	};

	public String getStatements() {
		return statements;
	}

	/**
	 * Plain assignment; unlike LeavewordInfo.setStatements, this setter derives no label.
	 */
	public void setStatements(String statements) {
		this.statements = statements;
	}
}
