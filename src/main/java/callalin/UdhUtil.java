/*
 * Builds the hex text of a concatenated-SMS user data header and hands out a rolling reference
 * number from shared static state.
 */
package callalin;

public class UdhUtil {

	private static int msgSeq = 0;

	// Builds a concatenated-SMS UDH: header "050003", then reference, total parts and part number as hex
	public static String getUdh(int seqId, int total, int current) {

		StringBuffer sbf = new StringBuffer("050003");

		String strSeqId = Integer.toHexString(seqId);

		// Values below 16 give one hex digit, so a zero pads them to two; larger values append
		// every digit, so 1100011 adds 10c8eb.
		if (strSeqId.length() < 2) {
			sbf.append("0").append(strSeqId);
		} else {
			sbf.append(strSeqId);
		}

		String strTotal = Integer.toHexString(total);
		if (strTotal.length() < 2) {
			sbf.append("0").append(strTotal);
		} else {
			sbf.append(strTotal);
		}

		String strCurrent = Integer.toHexString(current);
		if (strCurrent.length() < 2) {
			sbf.append("0").append(strCurrent);
		} else {
			sbf.append(strCurrent);
		}

		return sbf.toString();
	}

	public static int getSeq() {

		// The first call returns 1; after 255 the counter returns 0 and then counts up again.
		if (msgSeq >= 0xFF) {
			msgSeq = 0;
		} else {
			msgSeq++;
		}

		return msgSeq;
	}

	public static void main(String[] args) throws Exception {

		System.out.println(UdhUtil.getUdh(1100011, 2, 1));
		
	}

}
