/*
 * Holds one billing result. ChargeCodes.createPayInfo fills it through the package-private
 * setters, and callers read it through the public getters.
 */
package unnamed;

/** <b>类型</b><br>
 * 计费信息。
 */
public final class PayInfo {

	/**
	 * 构造函数。
	 */
	public PayInfo() {
	}

	/**
	 * 获取计费金额。
	 */
	public final int getAmount() {

		return amount;
	}

	/**
	 * 获取收费代码。
	 */
	public final String getCode() {

		return code;
	}

	/**
	 * 获取收费代码目标号码。
	 */
	public final String getDest() {

		return dest;
	}

	/**
	 * 获取收费次数。
	 */
	public final int getCount() {

		return count;
	}

	/**
	 * 获取免费收费代码。
	 */
	public final String getSmsCode() {

		return smsCode;
	}

	/**
	 * 获取免费收费代码目标号码。
	 */
	public final String getSmsDest() {

		return smsDest;
	}

	/**
	 * 获取计费描述。
	 */
	public final String getDescription() {

		return description;
	}

	// 设置 短信号码.
    final void setSmsDest(String smsDest) {

        this.smsDest = smsDest;
    }

    // 设置 短信内容.
    final void setSmsCode(String smsCode) {

        this.smsCode = smsCode;
    }

    // 设置 发送次数.
    final void setCount ( int count ) {
    	this.count = count;
    }
    
    // 设置 目标
    final void setDest ( String address ) {
    	this.dest = address;
    }
    
    // 设置 付费码
    final void setCode ( String payCode ) {
    	this.code = payCode;
    }
    
	// 设置 付费金额.
    final void setAmount ( int payCount ) {
    	this.amount = payCount;
    }
    
    // 设置 付款描述.
    final void setDescription ( String desc ) {
    	this.description = desc;
    }
    
	/**
	 * smsDest and smsCode are set only when the chosen destination was marked with X; otherwise
	 * they stay null.
	 */
	private String smsDest;
	private String smsCode;
	
	/**
	 * Number of messages to send, 1 or 2, depending on which code set createPayInfo drew.
	 */
	private int count; 
	private String dest;
	private String code;
	/**
	 * Per-message amount, which is the fee divided by count.
	 */
	private int amount;
	private String description;
}
