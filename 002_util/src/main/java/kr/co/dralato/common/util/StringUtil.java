package kr.co.dralato.common.util;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 문자열 유틸
 */
public class StringUtil {
	private static Logger logger = LoggerFactory.getLogger(StringUtil.class);

	/**
	 * <pre>
	 * 숫자를 원문자로 변환한다.
	 * str=원문자열, sep = 변환할 문자들의 구분자
	 * 예)sep콤마일경우 "1,2,둘,3" ==> "①②둘③" 로 변환된다.
	 * </pre>
	 * 
	 * @return 변환된 문자열
	 */
	public static String convert2CircleNumber(String str, String sep) {

		if (str == null)
			return null;

		if (sep == null) {
			try {
				return convert2CircleNumber(str);
			} catch (Exception e) {
				return str;
			}
		}

		String ret = "";
		int idx = -1;
		int curIdx;
		for (curIdx = 0; (idx = str.indexOf(sep, curIdx)) != -1; curIdx = idx + sep.length()) {
			String curRet = str.substring(curIdx, idx);
			try {
				curRet = convert2CircleNumber(curRet);
			} catch (Exception e) {
			}

			ret += curRet;
		}

		ret += convert2CircleNumber(str.substring(curIdx));

		return ret;
	}

	/**
	 * 숫자를 원문자로 변환한다. 1~20까지의 숫자만 가능
	 * 
	 * @param str
	 * @return 변환된 문자열(숫자가 아니면 원래 문자열 리턴)
	 */
	public static String convert2CircleNumber(String str) {
		try {
			int number = Integer.parseInt(str);
			return convert2CircleNumber(number);
		} catch (NumberFormatException e) {
			logger.warn("", e);
			return str;
		}
	}

	/**
	 * 숫자를 원문자로 변환한다. 1~20까지의 숫자만 가능
	 * 
	 * @param number
	 * @return 변환된 문자열
	 */
	public static String convert2CircleNumber(int number) {
		char baseChar = 9312;

		if (number > 0 && number < 21)
			return String.valueOf((char) (baseChar + (number - 1)));
		else
			return String.valueOf(number); // 20까지만 가능
	}

	/**
	 * <pre>
	 * 원문자를 숫자형태로 변환한다.
	 * str=원문자열, sep=리턴값의 구분자
	 * 예) "①②둘③" => "1,2,3"	<== sep=콤마일경우
	 * </pre>
	 * 
	 * @return 변환된 문자열
	 */
	public static String convertCircleNumber2Str(String str, String sep) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char cur = str.charAt(i);
			if (cur >= 9312 && cur <= 9331) {
				if (buf.length() > 0 && sep != null) {
					buf.append(sep);
				}
				buf.append(cur - 9312 + 1);
			}
		}

		return buf.toString();
	}

	/**
	 * 원문자(1~20)를 문자숫자로 변환한다. 구분자는 넣지 않음.
	 * 
	 * @param str
	 *            원문자열
	 * @return 변환문자열
	 */
	public static String convertCircleNumber2Str(String str) {
		return convertCircleNumber2Str(str, null);
	}

	public static String encodingTag(String text, String[] exceptTags) {
		String rtnText = "";

		if (text != null)
			rtnText = text;

		// &, " 문자 인코딩 (&nbsp;는 유지)
		rtnText = rtnText.replaceAll("&", "&amp;");
		rtnText = rtnText.replaceAll("&amp;nbsp;", "&nbsp;");
		rtnText = rtnText.replaceAll("\"", "&quot;");

		if (exceptTags != null) {
			int idx = 0;
			int curIdx = 0;
			int closeIdx = 0;
			StringBuffer outBuf = new StringBuffer();

			while ((idx = rtnText.indexOf('<', curIdx)) != -1) {
				outBuf.append(rtnText.substring(curIdx, idx));
				closeIdx = rtnText.indexOf('>', idx);

				int openIdx = rtnText.indexOf('<', idx + 1);
				if (openIdx > 0 && closeIdx > openIdx) {
					outBuf.append("&lt;");
					outBuf.append(rtnText.substring(idx + 1, openIdx));

					idx = openIdx;
				}

				if (closeIdx == -1) {
					outBuf.append(rtnText.substring(idx).replaceAll("<", "&lt;"));

					curIdx = -1;
					break;
				}

				String tagSet = rtnText.substring(idx, closeIdx + 1);
				String subTag = tagSet.substring(1).toLowerCase();
				boolean findF = false;

				for (String except : exceptTags) {
					// 속성 없는 태그만 유지 (<b>, </b>, <br/>, <br />)
					if (subTag.matches("/?" + Pattern.quote(except.toLowerCase()) + "\\s*/?>")) {
						outBuf.append(tagSet);
						findF = true;
						break;
					}
				}

				if (!findF) {
					outBuf.append(tagSet.replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
				}
				curIdx = closeIdx + 1;
			}
			if (curIdx != -1) {
				try {
					// 남은 문자열의 > 인코딩
					outBuf.append(rtnText.substring(curIdx).replaceAll(">", "&gt;"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			rtnText = outBuf.toString();
		} else {
			rtnText = rtnText.replaceAll("<", "&lt;");
			rtnText = rtnText.replaceAll(">", "&gt;");
		}

		return rtnText;
	}

	public static String encodingTag(String text) {
		return encodingTag(text, null);

	}

	/**
	 * 전각문자를 반각문자로 변환
	 * 
	 * @param fullCharStr
	 * @return
	 */
	public static String toHalfChar(String fullCharStr) {
		StringBuffer sb = new StringBuffer();
		char c = '\u0000';
		int fullCharStrLength = fullCharStr.length();
		for (int i = 0; i < fullCharStrLength; i++) {
			c = fullCharStr.charAt(i);
			if ((c >= '！') && (c <= '～')) {
				c -= 65248;
			} else {
				if (c == '　') {
					c = ' ';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 반각문자를 전각문자로 변환
	 * 
	 * @param halfCharStr
	 * @return
	 */
	public static String toFullChar(String halfCharStr) {
		StringBuffer sb = new StringBuffer();
		char c = '\u0000';
		int halfCharStrLength = halfCharStr.length();
		for (int i = 0; i < halfCharStrLength; i++) {
			c = halfCharStr.charAt(i);
			if ((c >= '!') && (c <= '~')) {
				c += 65248;
			} else {
				if (c == ' ') {
					c = '　';
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

}
