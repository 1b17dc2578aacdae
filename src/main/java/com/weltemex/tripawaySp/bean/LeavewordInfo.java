/*
 * Holds one order's left message and status for display, and turns some raw inputs into display
 * text as they are set. setStatements also fills statementsCh from a fixed table of status codes.
 * setLeaveWord replaces a null or empty message with a Chinese placeholder, and setUpdatetime
 * reformats a yyyyMMddHHmmss timestamp to MM-dd.
 */
package com.weltemex.tripawaySp.bean;

import com.weltemex.tripawaySp.view.date.MyDateFormat;

public class LeavewordInfo{
	private String orderId;
	private String status;
	private String statements;
	private String statementsCh;
	private String leaveWord;
	private String remark;
	private String updatetime;

	public LeavewordInfo(){

	}

	public String getorderId() {
		return orderId;
	}

	public void setorderId(String orderId) {
		this.orderId = orderId;
	}

	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * There is no setter for this field; only statementsmean fills it, so it stays null until
	 * setStatements runs with a known code.
	 */
	public String getStatementsCh() {
		return statementsCh;
	}

	public String getStatements() {
		return statements;
	}

	public void setStatements(String statements) {
		this.statements = statements;
		statementsmean();
	}
	
	public String getLeaveWord() {
		return leaveWord;
	}

	public void setLeaveWord(String leaveWord) {
		if (leaveWord== null || leaveWord.equals("")) {
			this.leaveWord = "对方未留言";
		} else {
			this.leaveWord = leaveWord;
		}
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		// If parsing or formatting throws, the field becomes an empty string instead of keeping
		// the raw input.
		try{
			this.updatetime = MyDateFormat.ConverToString(MyDateFormat.ConverToDate(updatetime, "yyyyMMddHHmmss"), "MM-dd");
		} catch (Exception e) {
			this.updatetime = "";
			e.printStackTrace();
		}
	}
	
	/**
	 * 订单状态信息
	 */
    private void statementsmean(){
    	// An unknown code reaches default and leaves statementsCh at its earlier value, so a label
    	// from a previous status can remain.
    	switch (statements) {
		case "refund_process":{// 要求退订
			statementsCh = "要求退订";
		}break;
		case "refund_succ":{// 已退订
			statementsCh = "已退订";
		}break;
		case "serv_process":{// 正常
			statementsCh = "正常";
		}break;
		case "answer":{
			statementsCh = "等待回复";
		}break;
		case "apply_cancel":{// 预订取消
			statementsCh = "预订取消";
		}break;
		case "serv_over":{// 已结束
			statementsCh = "已结束";
		}break;
		case "apply_reject":{// 预订失败 即 拒绝
			statementsCh = "预订失败";
		}break;
		case "apply_success":{// 预订成功
			statementsCh = "预订成功";
		}break;

		default:
			break;
		}
    }
}
