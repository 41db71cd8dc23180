/*
 * Builds the SMS billing data for a purchase and returns it as a PayInfo. createPayInfo checks the
 * ids and the fee, then buildSmsCode reads the "/res/dcn.bin" resource as text, finds keyed lines
 * with findValue, turns their values into usable text with rotateChars and inserts the ids at the
 * '|' marker. When a value holds several ';'-separated entries, the current time picks one entry,
 * and the same index is used for the matching destinations and descriptions. If the chosen
 * destination starts with "X", buildFreeCode also supplies a second destination and code that
 * carry the fee.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ChargeCodes {

	/**
	 * Returns {destination, code}. Any exception is turned into IllegalArgumentException,
	 * including a missing key (null reaches rotateChars) or a destination list shorter than the
	 * code list.
	 */
	private static String[] buildFreeCode(String vendorId, String gameId, String actionId, String modelId, String fee) {
		try {
			String codeDesc = readCodeFile();
			String gameCode = rotateChars(findValue(codeDesc,"DJFreeCode"));
			String destination = rotateChars(findValue(codeDesc,"DJFreeDest"));
			// A ';' at position 0 does not count, so only a value with text before its first ';'
			// is split.
			boolean multi = gameCode.indexOf(';') > 0;
			if (multi) {
				String[] codes = split(gameCode, ";");
				String[] dests = split(destination, ";");
				long time = System.currentTimeMillis();
				// Picks an entry from the clock: at 1000003 ms with 3 codes, 1000003 % 3 = 1, so
				// the second code and the second destination are used.
				int index = (int)(time % codes.length);
				gameCode = codes[index];
				destination = dests[index];
			}
			// With no '|' in the code, pos is -1 and the substring call throws, which the catch
			// reports as a missing code.
			int pos = gameCode.indexOf('|');
			// 在'|'处插入厂商、游戏、动作、机型代码，末尾附加计费金额。
			String code = gameCode.substring(0,pos) + vendorId + gameId + actionId + modelId + gameCode.substring(pos+1) + "-" + fee;

			return new String[]{destination, code};
		}
		catch (Exception e) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}

	/**
	 * Returns {destination, code, count, description, flag}; count is "2" for the second code set
	 * and "1" for the first, and the flag is "true" when the destination started with X.
	 */
	private static String[] buildSmsCode(String vendorId, String gameId, String actionId, String modelId) {
		try {
			String codeDesc = readCodeFile();
			String gameCode = findValue(codeDesc,"DJSMSCode1");
			String sms2 = findValue(codeDesc,"DJSMSCode2");
			// This exception is not an IOException, so it passes through the catch below
			// unchanged.
			if ((gameCode == null || gameCode.length() == 0) && (sms2 == null || sms2.length() == 0)){
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}
			// The second set is used when it is present and the time in milliseconds modulo 10 is
			// 0 to 6, which is 7 of the 10 residues, or when the first set is empty.
			if ((sms2 != null  && sms2.length() > 0 && System.currentTimeMillis() % 10 < 7) || gameCode == null || gameCode.length() == 0){
				gameCode = rotateChars(sms2);
				String destination = rotateChars(findValue(codeDesc,"DJSMSDest2"));
				// Descriptions are used as read; only codes and destinations go through
				// rotateChars.
				String description = findValue(codeDesc,"DJSMSDesc2");
				boolean multi = gameCode.indexOf(';') > 0;
				if (multi) {
					String[] codes = split(gameCode, ";");
					String[] dests = split(destination, ";");
					String[] descs = split(description, ";");
					long time = System.currentTimeMillis();
					// 随机选择收费代码
					int index = (int)(time % codes.length);
					gameCode = codes[index];
					destination = dests[index];
					description = descs[index];
				}
				int pos = gameCode.indexOf('|');
				// The check ignores case, so "x" also marks the flag.
				boolean perm = destination.toUpperCase().startsWith("X");
				// 目标号码以X开头时只取'|'之前的部分，否则在'|'处插入各代码。
				String code = perm ? gameCode.substring(0,pos) : 
					(gameCode.substring(0,pos) + vendorId + gameId + actionId + modelId + gameCode.substring(pos+1));

				// The X is stripped from the destination: "X1234" is returned as "1234".
				return new String[]{ perm ? destination.substring(1) : destination,
						code, "2", description, perm ? "true" : "false" };
			}
			gameCode = rotateChars(gameCode);
			String destination = rotateChars(findValue(codeDesc,"DJSMSDest1"));
			String description = findValue(codeDesc,"DJSMSDesc1");
			boolean multi = gameCode.indexOf(';') > 0;
			if (multi) {
				String[] codes = split(gameCode, ";");
				String[] dests = split(destination, ";");
				String[] descs = split(description, ";");
				long time = System.currentTimeMillis();
				// 随机选择收费代码
				int index = (int)(time % codes.length);
				gameCode = codes[index];
				destination = dests[index];
				description = descs[index];
			}
			boolean perm = destination.toUpperCase().startsWith("X");
			int pos = gameCode.indexOf('|');
			// 目标号码以X开头时只取'|'之前的部分，否则在'|'处插入各代码。
			String code = perm ? gameCode.substring(0,pos) : 
				(gameCode.substring(0,pos) + vendorId + gameId + actionId + modelId + gameCode.substring(pos+1));

			return new String[]{ perm ? destination.substring(1) : destination,
					code, "1", description, perm ? "true" : "false" };
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	/** 创建PayInfo对象。
	 * @param vendorId 厂商代码，三位数字字符串。
	 * @param gameId 游戏代码，三位数字字符串。
	 * @param actionId 动作代码，两位数字字符串。
	 * @param modelId 机型代码，三位数字字符串。
	 * @param fee 计费金额，不超过两位的偶数整数字符串。
	 * @return PayInfo对象。
	 * @exception IllegalArgumentException	非法输入
	 */
	public static PayInfo createPayInfo(String vendorId, String gameId, String actionId, String modelId, String fee) {
		// Vendor and game ids are required, and each must be three characters that
		// Integer.parseInt accepts.
		if (vendorId == null || gameId == null || vendorId.length() != 3 || gameId.length() != 3 || !isNumeric(vendorId) || !isNumeric(gameId)){
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}
		if (actionId != null && (actionId.length() != 2 || !isNumeric(actionId))){
			throw new IllegalArgumentException("无效动作ID！");
		}
		if (modelId != null && (modelId.length() != 3 || !isNumeric(modelId))) {
			throw new IllegalArgumentException("无效机型ID！");
		}
		// The fee has at most two characters and must be even, so it ranges from 0 to 98.
		if (fee==null||fee.length() > 2 || !isNumeric(fee)){
			throw new IllegalArgumentException("无效计费金额！");
		}
		int iFee = Integer.parseInt(fee);
		if (iFee % 2 != 0) {
			throw new IllegalArgumentException("无效计费金额！");
		}
		PayInfo info = new PayInfo();

		// Defaults keep the inserted id block at 3+3+2+3 = 11 characters when no action or model
		// is given.
		if (modelId == null) modelId = "000";
		if (actionId == null) actionId = "00";
		int nFee = Integer.parseInt(fee);
		String[] params = buildSmsCode(vendorId, gameId, actionId, modelId);
		int count =Integer.parseInt(params[2]);
		info.setDest(params[0]);
		info.setCode(params[1]);
		info.setCount ( count);
		info.setDescription(params[3]);
		// The fee is split across the messages: a fee of "10" with count 2 gives 5 per message. An
		// even fee keeps the division exact.
		info.setAmount ( nFee/count ); 
		// buildFreeCode receives the whole fee, not the per-message amount.
		if (params[4].equals("true")){
			params = buildFreeCode(vendorId, gameId, actionId, modelId, fee);
			info.setSmsDest(params[0]);
			info.setSmsCode(params[1]);
		}

		return info;
	}

	private static boolean isNumeric(String value) {
		try {
			Integer.parseInt(value);

			return true;
		}
		catch (Exception e) {

			return false;
		}
	}

	/**
	 * Reads the whole resource into a string, decoding each 512-byte chunk as UTF-8 on its own.
	 */
	private static String readCodeFile() throws java.io.IOException {
		StringBuffer buff = new StringBuffer();
		InputStream inst = null;
		try {
			Object obj = new Object();
			inst = obj.getClass().getResourceAsStream("/res/dcn.bin");
			byte[] bb = new byte[512];
			int len = 0;
			while ((len = inst.read(bb)) > 0) {
				String str = new String(bb, 0, len,"utf-8");
				buff.append(str);
			}
		}
		finally {
			if (inst != null) inst.close();
		}
		String str = buff.toString();
		// Turning '\r' into a space lets trim() in findValue strip it from CRLF lines.
		str=str.replace('\r',' ');
		return str;
	}

	/**
	 * Returns the text after the first ':' on the first line that, once trimmed, starts with the
	 * key. It returns the whole line if there is no ':' and null if no line matches. Only lines
	 * ending in '\n' are examined.
	 */
	private static String findValue(String codeDesc, String pattern) {
		int cur = 0;
		int index = codeDesc.indexOf("\n");
		while (index > 0) {
			String line = codeDesc.substring(cur,index).trim();
			if (line.startsWith(pattern)) {
				index = line.indexOf(':');
				return line.substring(index + 1);
			}
			cur = index + 1;
			index = codeDesc.indexOf("\n", cur);
		}

		return null;
	}

	/**
	 * Keeps empty fields, so "a;;b;" gives {"a", "", "b", ""}. After the last separator at index
	 * 4, start is 5, which equals the length, so a final "" is added.
	 */
	private static String[] split(String value, String sep) {
		Vector v = new Vector();
		int start = 0;
		int len = sep.length();
		while (value.indexOf(sep, start) >= start) {
			int index = value.indexOf(sep, start);
			if (index == start) {
				v.addElement("");
			}
			else {
				v.addElement(value.substring(start, index));
			}
			start = index + len;
		}
		if (start < value.length()){
			v.addElement(value.substring(start));
		}
		else {
			v.addElement("");
		}
		String[] result = new String[v.size()];
		v.copyInto(result);

		return result;
	}

	/**
	 * Drops the last character, then shifts each byte. '0'-'2' become '7'-'9' and '3'-'9' become
	 * '0'-'6'. 'A'-'C' become 'X'-'Z' and 'D'-'Z' become 'A'-'W'. Other bytes are kept as they
	 * are.
	 */
	private static String rotateChars(String source) {
		String rotate = source.substring(0,source.length() - 1);
		byte[] bb = rotate.getBytes();
		byte[] b = new byte[bb.length];
		for (int i = 0; i < bb.length; i++) {
			int bVal = bb[i];
			if (bVal >= 48 && bVal <= 57) {
				bVal += (bVal <= 50) ? 7 : -3;
			}
			else if (bVal >= 65 && bVal <= 90) {
				bVal += (bVal <= 67) ? 23 : -3;
			}
			b[i] = (byte)bVal;
		}
		String t = new String(b);

		return t;
	}
}
