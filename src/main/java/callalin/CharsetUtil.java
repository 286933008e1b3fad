package callalin;

import com.welravia.smsp.Helper;

public class CharsetUtil {

	// "0500" gives {0x05, 0x00}
	public static byte[] hexStringToByte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	// two lower-case hex digits for every byte
	public static String byte2hexString(byte[] b) {
		return Helper.bytes2String(b, false);
	}

}
