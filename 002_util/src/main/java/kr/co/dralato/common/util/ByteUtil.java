/*
 * Converts ints and shorts to and from fixed-width byte arrays in big-endian or little-endian
 * order, and also reverses or joins byte arrays. Each number-to-bytes method allocates an array of
 * the value's width and passes it to numericToByte, which fills it by shifting. Each
 * bytes-to-number method passes a start index, a width and an order flag to byteToNumeric, then
 * narrows the long result. No state is shared, so the methods can be called in any order.
 */
package kr.co.dralato.common.util;

public class ByteUtil {

	/**
	 * 정수를 byte array로 바꾼다. (Big endian 처리)
	 */
	public static byte[] intToByte(int num) {
	    return intToBE_Byte(num);
	  }

	  /**
	   * 정수를 byte array로 바꾸되 Big endian 처리를 한다.
	   */
	  public static byte[] intToBE_Byte(int num) {
	    byte[] b = new byte[4];
	    // The int is widened to long, but only its low 4 bytes are written, so -1 gives FF FF FF
	    // FF.
	    numericToByte(num, b, false);
	    return b;
	  }

	  /**
	   * 정수를 byte array로 바꾸되 Little endian 처리를 한다.
	   */
	  public static byte[] intToLE_Byte(int num) {
	    byte[] b = new byte[4];
	    numericToByte(num, b, true);
	    return b;
	  }

	  /**
	   * short를 byte array로 바꾼다. (Big endian 처리)
	   */
	  public static byte[] shortToByte(short num) {
	    return shortToBE_Byte(num);
	  }

	  /**
	   * short를 byte array로 바꾸되 Big endian 처리를 한다.
	   */
	  public static byte[] shortToBE_Byte(short num) {
	    byte[] b = new byte[2];
	    // Only the low 2 bytes of the widened short are written, so (short) -2 gives FF FE.
	    numericToByte(num, b, false);
	    return b;
	  }

	  /**
	   * short를 byte array로 바꾸되 Little endian 처리를 한다.
	   */
	  public static byte[] shortToLE_Byte(short num) {
	    byte[] b = new byte[2];
	    numericToByte(num, b, true);
	    return b;
	  }

	  /**
	   * The length of output decides how many low-order bytes of num are written; for example,
	   * 0x01020304 into 4 bytes gives 01 02 03 04 in big-endian order and 04 03 02 01 in
	   * little-endian order.
	   */
	  private static void numericToByte(long num, byte[] output,
	      boolean littleEndian) {
	    int size = output.length;
	    if (!littleEndian) {
	      for (int i = 0; i < size; i++) {
	        output[i] = (byte) ((num >> ((size - 1) - i) * 8) & 0xff);
	      }
	    } else {
	      for (int i = 0; i < size; i++) {
	        output[i] = (byte) ((num >> (i * 8)) & 0xff);
	      }
	    }
	  }

	/**
	 * byte array를 정수로 바꾼다. (Big endian 처리)
	 */
	public static int BE_byte4ToInt(byte[] in) {
		return BE_byte4ToInt(in, 0);
	}

	public static int LE_byte4ToInt(byte[] in) {
		return LE_byte4ToInt(in, 0);
	}

	public static int byte4ToInt(byte[] in, boolean littleF) {
		return byte4ToInt(in, 0, littleF);
	}

	/**
	 * byte array를 정수로 바꾼다. (Big endian 처리)
	 */
	public static int BE_byte4ToInt(byte[] in, int idx) {
		return (int) byteToNumeric(in, idx, 4, false);
	}

	/**
	 * byte array를 정수로 바꾼다. (Little endian 처리)
	 */
	public static int LE_byte4ToInt(byte[] in, int idx) {
		return (int) byteToNumeric(in, idx, 4, true);
	}

	public static int byte4ToInt(byte[] in, int idx, boolean littleF) {
		return (int) byteToNumeric(in, idx, 4, littleF);
	}

	/**
	 * The long variants keep the 4 bytes unsigned, so FF FF FF FF gives 4294967295, while the int
	 * variants cast the same sum to -1.
	 */
	public static long BE_byte4ToLong(byte[] in, int idx) {
		return byteToNumeric(in, idx, 4, false);
	}

	public static long LE_byte4ToLong(byte[] in, int idx) {
		return byteToNumeric(in, idx, 4, true);
	}

	public static long byte4ToLong(byte[] in, int idx, boolean littleF) {
		return byteToNumeric(in, idx, 4, littleF);
	}

	public static short BE_byte2ToShort(byte[] in) {
		return BE_byte2ToShort(in, 0);
	}

	public static short LE_byte2ToShort(byte[] in) {
		return LE_byte2ToShort(in, 0);
	}

	public static short byte2ToShort(byte[] in, boolean littleF) {
		return byte2ToShort(in, 0, littleF);
	}

	public static short BE_byte2ToShort(byte[] in, int idx) {
		return (short) byteToNumeric(in, idx, 2, false);
	}

	public static short LE_byte2ToShort(byte[] in, int idx) {
		return (short) byteToNumeric(in, idx, 2, true);
	}

	public static short byte2ToShort(byte[] in, int idx, boolean littleF) {
		return (short) byteToNumeric(in, idx, 2, littleF);
	}

	/**
	 * Unlike the short variants, these keep the 2 bytes unsigned: FF FF gives 65535 here but -1
	 * from byte2ToShort.
	 */
	public static int BE_byte2ToInt(byte[] in, int idx) {
		return (int) byteToNumeric(in, idx, 2, false);
	}

	public static int LE_byte2ToInt(byte[] in, int idx) {
		return (int) byteToNumeric(in, idx, 2, true);
	}

	public static int byte2ToInt(byte[] in, int idx, boolean littleF) {
		return (int) byteToNumeric(in, idx, 2, littleF);
	}

	/**
	 * Reads len bytes starting at idx, so in must hold at least idx + len bytes or an
	 * ArrayIndexOutOfBoundsException is thrown; each byte is masked with 0xff before shifting so
	 * it adds as 0 to 255 rather than as a negative value.
	 */
	private static long byteToNumeric(byte[] in, int idx, int len,
			boolean littleEndian) {
		long num = 0;
		if (littleEndian) {
			for (int i = 0; i < len; i++) {
				num += ((long) (in[idx + i] & 0x0ff)) << (i * 8);
			}
		} else {
			for (int i = 0; i < len; i++) {
				num += ((long) (in[idx + i] & 0x0ff)) << (((len - 1) - i) * 8);
			}
		}
		return num;
	}
	
	/**
	 * Writing big-endian and reading back little-endian swaps the four bytes, so 0x01020304
	 * becomes 0x04030201.
	 */
	public static int reverseOrder(int in)
	{
		byte[] b = intToByte(in);
		return LE_byte4ToInt(b);
	}

  /**
   * Swaps bytes from both ends toward the middle in place; with an odd length the middle byte
   * stays put, and an empty array is left unchanged.
   */
  public static void reverseOrder(byte[] inout) {
	int length = inout.length;
	int half = length / 2;
	byte tmpValue;
	for (int i=0; i<half; i++) {
		tmpValue = inout[i];
		inout[i] = inout[length-1-i];
		inout[length-1-i] = tmpValue;
	}
  }
	  
  /**
   * If either argument is null, the other argument itself is returned rather than a copy, and two
   * nulls give null; callers must cast the Object result.
   */
  public static Object combineArray(byte[] first, byte[] second) {
		if (first == null) return second;
		if (second == null) return first;
		
		byte[] ret = new byte[first.length + second.length];
		System.arraycopy(first, 0, ret, 0, first.length);
		System.arraycopy(second, 0, ret, first.length, second.length);
	   return ret;
  }
}
