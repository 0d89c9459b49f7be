/*
 * Plain holder of an int type, a card number and an untyped data object; the fields stay 0 or null
 * until set.
 */
package com.solrotra.nmr.consolecomm.data;

public class PeripData {
	int type = 0;
	int cardNo = 0;
	Object data = null;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCardNo(int cardNo) {
		this.cardNo = cardNo;
	}

	public int getCardNo() {
		return this.cardNo;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
