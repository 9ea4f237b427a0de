package kr.co.dralato.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Strips HTML tags from text. Tag names come from a dictionary with one name per line, and one
 * instance is cached per dictionary path.
 */
public class HtmlStriper {
	private static Logger logger = Logger.getLogger(HtmlStriper.class);
	private static final String DEFAULT_HTML_LIST = "kr/co/dralato/common/util/html/HtmlStriperTagList.txt";
	private static Hashtable<String, HtmlStriper> instanceHash = new Hashtable<String, HtmlStriper>();
	
	/* HTML Element 기록 해시 */
	private HashSet<String> element = new HashSet<String>();	
	
	/**
	 * The first lookup runs without the lock. The second runs inside it so only one instance is
	 * built per path. A failed load returns null and is not cached, so the next call tries again.
	 */
	public static HtmlStriper getInstance(String dicPath) {
		if (dicPath == null || dicPath.trim().length() == 0) {
			dicPath = DEFAULT_HTML_LIST; 
		}
		
		HtmlStriper instance = instanceHash.get(dicPath);
		
		if (instance == null) {
			synchronized(instanceHash) {
				instance = instanceHash.get(dicPath);
				
				if (instance == null) {
					try {
						instance = new HtmlStriper(dicPath);
						instanceHash.put(dicPath, instance);
					} catch (Exception e) {
						logger.error("HtmlStriper 생성 실패", e);
						return null;
					}			
				}
			}
		}
		
		return instance;
	}
	
	public static HtmlStriper getInstance() {
		return getInstance(null);
	}
	
	private HtmlStriper() {
		// DO NOTHING
	}
	
	private HtmlStriper(String dicPath) throws Exception {
		this();
		
		FileReader fr = null;
		InputStream is = null;
		InputStreamReader isr = null;		
		
		BufferedReader br = null;
		
		try {
			// 파일 읽어들이기
			File fd = new File(dicPath);
			URL dicUrl = null;
			
			// A path not found on disk is looked up as a classpath resource, as the default path
			// is. Both sources are read with the platform default charset.
			if (!fd.exists()) {
				dicUrl = HtmlStriper.class.getClassLoader().getResource(dicPath);
				
				if (dicUrl != null) {
					try {
						is = dicUrl.openStream();
						isr = new InputStreamReader(is);
						br = new BufferedReader(isr);
					} catch (IOException ie) {				
						throw ie;				
					}
				}
			} else {
				fr = new FileReader(fd);
				br = new BufferedReader(fr);
			}
	
			if (br == null) {
				throw new Exception("HTML Dictionary Not Founded!");
			} 
			
			// 파일내용을 적제한다.
			initHTMLTagList(br);
			
		} finally {
			// Only some of these readers were opened; closing a null one throws and is ignored.
			try { br.close(); } catch (Exception e) {/* DO NOTHING*/}
			try { isr.close(); } catch (Exception e) {/* DO NOTHING*/}
			try { is.close(); } catch (Exception e) {/* DO NOTHING*/}
			try { fr.close(); } catch (Exception e) {/* DO NOTHING*/}	
		}
	}
	
	private boolean initHTMLTagList(BufferedReader br) {
		try {
			String line = null;
			
			while((line = br.readLine()) != null) {
				// Names are stored trimmed and lowercased, and isHTMLTag lowercases before lookup,
				// so matching ignores case.
				line = line.trim().toLowerCase();
				element.add(line);
			}
		} catch (IOException ie) {
			logger.error("Element File Read Error!!");
			return false;			
		}	
	
		return true;
	}

	public String removeTags(String input) {
		return removeTags(input, false);
	}
	
	/**
	 * Dictionary tags and comments are dropped, and so is everything between <script> and
	 * </script> or <style> and </style>. Other tokens are kept as text, including bracketed words
	 * whose name is not in the dictionary.
	 */
	public String removeTags(String input, boolean transEscapeChar) {
		HTMLSource source = new HTMLSource(input);
		
		boolean openScript = false;
		boolean openStyle = false;
		
		String content = null;
		StringBuffer contBuf = new StringBuffer();
		
		while (((content = source.getNextContent()) != null) || !source.exhausted()) {
			// Only the matching closing tag ends the block; other closing tags inside a script or
			// style stay inside it.
			if (openScript || openStyle) {
				if (isHTMLTag(content)) {
					if (content.startsWith("</")) {
						if (openScript) {
							if (content.equalsIgnoreCase("</script>")) {
								openScript = false;
							}
						} else if (openStyle) {
							if (content.equalsIgnoreCase("</style>")) {
								openStyle = false;
							}
						}
						
						if (openScript) {
							if (content.equalsIgnoreCase("</script>")) {
								openScript = false;
							}
						}
					}
				}
			}
			
			if (content.startsWith("<") && isHTMLTag(content)) {
				String headStr = null;
				// Eight characters are enough to test for the "<script" and "<style" prefixes.
				if (content.length() > 8) {
					headStr = content.substring(0, 8).toLowerCase();
				} else {
					headStr = content.toLowerCase();
				}
				
				if (headStr.startsWith("<script")) {
					// A self-closing script or style tag does not open a block.
					if (content.trim().endsWith("/>") == false) {
						openScript = true;
					}
				} else if (headStr.startsWith("<style")) {
					if (content.trim().endsWith("/>") == false) {
						openStyle = true;
					}
				}
			} else if (!openScript && !openStyle && !content.startsWith("<!--")) {
				contBuf.append(content);
			}
		}
		
		if (transEscapeChar) {
			return HtmlUtil.transEscape(contBuf.toString());
		} else {
			return contBuf.toString();
		}
	}
	
	/**
	 * Strips a leading "<" or "</", keeps the text before the first whitespace, '>' or '/', and
	 * looks it up. Example: "</TD >" checks "td", and "<br/>" checks "br".
	 */
	public boolean isHTMLTag(String text) {
		boolean startBrace = false;
		
		if (text == null) {
			return false;
		}
		
		text = text.trim();
		
		if (text.length() == 0) {
			return false;
		} 
		
		// 비교할 값이 <로 붙어있을 때 이를 제외한다.
		if (text.startsWith("<")) {
			startBrace = true;
			// 이 값이 </로 시작할 때 </만 갖고 있는다.
			// >에서 분리가 안되는 경우를 대비한다.(이 경우 해당 문자열은 tag로 검사되게 된다.)
			if (text.startsWith("</")) {
				text = text.substring(2);
			} else {
				text = text.substring(1);
			}
		}
		
		// <> 만 있는 경우를 처리한다.
		if (text.length() == 0) {
			return false;
		}
		
		// 공백으로 문자열을 분리해서 앞단에 것만 추출한다.
		String[] parts = text.split("\\s+"); // " " split 안됨 ;;
		
		if (parts.length > 0) {
			text = parts[0];
		}
		
		// > 으로 분리한다.
		parts = text.split(">");
		if (parts.length > 0) {
			text = parts[0];
		}
		
		// 일단 / 까지만 처리한다.
		parts = text.split("/");
		if (parts.length > 0) {
			text = parts[0];
		}
		
		// Table에 존재하는 것인지 확인한다.
		if (element.contains(text.toLowerCase())) {
			return true;
		}
		
		// LOG 출력
		if (startBrace & (text.startsWith("!--") == false)) {
			logger.debug("NO TAG(Start Brace) : " + text);
		} else {
			logger.trace("NO TAG : " + text);
		}
		
		return false;
	}

	/**
	 * Tokenizer over the normalised input. inputHtmlFileIdx is always the index of the next unread
	 * character.
	 */
	private class HTMLSource {
		private String inputHtmlFile = null;
		private int inputHtmlFileIdx = 0;
		private int inputHtmlFileLen = 0;
		
		public HTMLSource(String input) {
			// CRLF becomes LF, runs of newlines collapse to one, and runs of tabs become one
			// space.
			inputHtmlFile = input.replaceAll("\r\n", "\n").replaceAll("(\n)+", "\n").replaceAll("(\t)+", " ");
			inputHtmlFileIdx = 0;
			inputHtmlFileLen = inputHtmlFile.length();
		}
		
		public boolean exhausted() {
			if (inputHtmlFile.length() == inputHtmlFileIdx) {
				return true;
			} else {
				return false;
			}
		}
		
		// 쌍따음표나 홀따옴표가 서로 닫혀있지 않는 경우가 있으니 일단 이것만 예외처리해둔다.
		// "가 나오는 경우 "순서로 문자열을 찾는다,
		// '가 나오는 경우 '순서로 문자열을 찾는다.
		// <등에 따옴표가 공백없이 닫힌 후에 바로 다른 속성값이 붙어서 나오는 데이터가 있어 이를 처리하도록 처리한다.
		private String readQuotClause() {
			StringBuffer buf = new StringBuffer();
			char ch = 0xFFFF;
			
			boolean sQuot = false;
			boolean dQuot = false;
			
			while(inputHtmlFileLen > inputHtmlFileIdx) {
				ch = inputHtmlFile.charAt(inputHtmlFileIdx++);
				
				if (!sQuot && !dQuot) {
					// 일단 원래 문자열을 리턴시키도록 한다. 만약 첫번째가 쌍따옴표거나 홀따옴표라면 인식
					if (ch == '"') {
						dQuot = true;
					} else if (ch == '\'') {
						sQuot = true;
					} else {
						inputHtmlFileIdx--;
						return "";	// 진행시킨 inputIdx를 뒤로 돌리고 빈값을 리턴한다.
					}
					
					buf.append(ch);
				} else {
					if (dQuot) {
						if (ch != '"') {
							buf.append(ch);
						} else {
							// 만약 글자마지막이 "이면서 이 ",를 확인
							if (buf.length() > 0 && buf.charAt(buf.length()-1) == '\\') {
								buf.append(ch);
							} else {
								buf.append(ch);
								break;
							}
						}
					} else if (sQuot) {
						if (ch != '\'') {
							buf.append(ch);
						} else {
							if (buf.length() > 0 && buf.charAt(buf.length()-1) == '\\') {
								buf.append(ch);
							} else {
								buf.append(ch);
								break;
							}							
						}
					}
				}
			}
			
			return buf.toString();
		}
		
		/**
		 * Returns the next token: a text run up to the next '<', a tag through its '>', or a
		 * comment through "-->". Returns null at end of input.
		 */
		public String getNextContent() {
			boolean noteOpen = false;
			boolean openTag = false;
			StringBuffer tagBuf = new StringBuffer();
			StringBuffer contBuf = new StringBuffer();
			String noteLastStr = "";
			char ch = 0xffff;	
			char befCh = 0xffff;
			
			boolean longTag = false;
			boolean tagConfirm = false;
			
			while(inputHtmlFileLen > inputHtmlFileIdx) {
				befCh = ch;
				ch = inputHtmlFile.charAt(inputHtmlFileIdx++);
								
				if (longTag) {
					// 길이가 긴 tag의 성격을 규정. 태그가 끝날때까지 tagBuf에 저장한다.
					skipOneTag(tagBuf);
					
					break;
				}
				
				// 태그의 길이가 너무 길 경우(다음 > 나올때까지) > 가 나오지 않아 메모리를 가뿍하는 경우 대처
				if (tagBuf.length() > 1000000) {
					logger.warn("Tag Length is too Long... over 1,000,000 Chars.");
					longTag = true;
					tagBuf.append(ch);
					continue;
				}
				
				if (noteOpen) {					
					// 주석 열린 상태는 개행처리를 하지 않도록 한다.
					tagBuf.append(ch);
									
					// noteLastStr이 3글자 이상일 때는 마지막 3글자만 유지한다.
					if (noteLastStr.length() >= 3) {
						int sIdx = noteLastStr.length()-2;
						noteLastStr = noteLastStr.substring(sIdx) + ch;
					} else {
						noteLastStr += ch;
					}
					
					if (ch == '>') {
						if (noteLastStr.equals("-->")) {
							return tagBuf.toString();
						}
					}
				} else if (ch == '-' && tagBuf.length() == 3 && tagBuf.toString().equals("<!-")) {
					// 주석 시작
					tagBuf.append(ch);
					noteOpen = true;
				} else if (openTag == false) {
					if (ch == '<') {
						if (contBuf.length() > 0) {
							// Steps back so this '<' starts the next token.
							inputHtmlFileIdx--;
							return contBuf.toString();
						} else {
							openTag = true;
							tagBuf.append(ch);
						}
					} else {
						contBuf.append(ch);
					}
				} else {	
					// 태그 여는 상태
					//   ' '공백이 나오는 경우 지금까지의 값이 tag로 유효하다면 뒤에 모든 문자를 tag로 처리한다.
					//   유효한 tag가 아니라면 context에 모두 붙인다.
					//   단, 1byte의 태그("<")은 항상 context로 처리한다.					
					if (ch == ' ') {
						if (tagBuf != null && tagBuf.length() != 0 && tagBuf.toString().trim().equals("<") == false) {
							// tag가 확실한지 아닌지를 먼저 확인
							if (tagConfirm == false) {
								if (isHTMLTag(tagBuf.toString())) {
									// tag가 확실하다면 이값을 tag로 취급한다.
									tagConfirm = true;
									tagBuf.append(ch);
								} else {
									// 확실한 태그가 아닌 경우
									openTag = false;
									contBuf.append(tagBuf.toString()).append(' ');
									tagBuf.setLength(0);
								}
							} else {
								tagBuf.append(ch);
							}							
						} else {
							openTag = false;
							tagBuf.setLength(0);
							
							// <이 구분자로 쓰이거나 문맥상 표시로 쓰이는 경우가 있는데 이럴경우 이 값이 그대로 검출된다.
							// 이것을 tag로 검출하지 않고 "< "로 결과에 붙인다.
							contBuf.append("< ");
						}
					} else {
						// A quoted value after '=' is read whole, so a '>' inside it does not end
						// the tag. Example: <a title="x>y"> stays one token.
						if (befCh == '=' && (ch == '"' || ch == '\'')) {
							// 여기서 "나 '가 나오는 경우 바로 쌍이 맞을때 까지 text를 읽도록 한다.
							inputHtmlFileIdx--;
							tagBuf.append(readQuotClause());
						} else {
							tagBuf.append(ch);
							
							if (ch == '>') {
								openTag = false;
								return tagBuf.toString();
							}
						}
					}
				}
			}
			
			// At end of input, an unterminated tag or comment is returned as it is.
			if (tagBuf.length() > 0) {
				return tagBuf.toString();
			} else if (contBuf.length() > 0) {
				return contBuf.toString();
			} else {
				return null;
			}
		}
		
		/**
		 * Appends text up to the next '>' and keeps extending while tagBuf has an unclosed quote.
		 * The '>' characters themselves are not appended, and quote balance is rescanned from the
		 * start on each round.
		 */
		private void skipOneTag(StringBuffer tagBuf) {
			boolean dQuot = false;
			boolean sQuot = false;
			
			int idx = -1;
			
			if (inputHtmlFileLen <= inputHtmlFileIdx) {
				return;
			}
			
			while (true) {
				idx = inputHtmlFile.indexOf('>', inputHtmlFileIdx);
				
				// 더 이상 >가 없으면 남은 문자열을 모두 붙이고 끝낸다.
				if (idx == -1) {
					tagBuf.append(inputHtmlFile.substring(inputHtmlFileIdx));
					inputHtmlFileIdx = inputHtmlFileLen;
					return;
				}
				
				// 일단 tagBuf에 문자열을 붙인다 (메모리 사용량이 많아지겠지만 ㅜㅜ;;)
				tagBuf.append(inputHtmlFile.substring(inputHtmlFileIdx, idx));
				
				inputHtmlFileIdx = idx+1;	// 다음 문자열을 얻을 수 있도록 뒤로이동.
				// 해당 tag에 쌍따옴표나 홀따옴표가 열려있는 경우 닫혀 있는지 확인하듯 tag를 계속연장시켜 나오게 한다.
				dQuot = false;
				sQuot = false;
				for (int i=0; i<tagBuf.length(); i++) {
					char ch = tagBuf.charAt(i);
					
					if (dQuot) {
						if (ch == '"') {
							dQuot = false;
						} 
					} else if (sQuot) {
						if (ch == '\'') {
							sQuot = false;
						}
					} else {
						if (ch == '"') {
							dQuot = true;
						} else if (ch == '\'') {
							sQuot = true;
						}
					}
				}
				
				if (dQuot == false && sQuot == false) {
					return;
				}				
			}
		}
	}
}
