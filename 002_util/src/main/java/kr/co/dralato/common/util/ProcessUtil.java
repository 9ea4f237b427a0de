package kr.co.dralato.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 외부 Process 실행 유틸
 */
public class ProcessUtil {

	private static Logger logger = LoggerFactory.getLogger(ProcessUtil.class);

	/**
	 * 외부 프로세스 실행 종료를 대기한다.
	 * 
	 * @param p
	 */
	public static boolean waitProcess(Process p) {
		return waitProcess(p, 0);
	}

	/**
	 * 외부 프로세스 실행 종료를 대기하고 나서 프로세스 스트림을 읽어서 StringBuffer에 채운다.
	 * 
	 * @param p
	 * @param output
	 *            - StringBuffer[2]
	 */
	public static boolean waitProcess(Process p, StringBuffer[] output) {
		return waitProcess(p, output, null);
	}

	/**
	 * 외부 프로세스 실행 종료를 대기하고 나서 프로세스 스트림을 읽어서 StringBuffer에 채운다.
	 * 
	 * @param p
	 * @param output
	 * @param charSet
	 *            null일 경우 시스템 디폴트 charSet
	 */
	public static boolean waitProcess(Process p, StringBuffer[] output, String charSet) {
		return waitProcess(p, 0, output, charSet);
	}

	/**
	 * 외부 프로세스 실행 종료를 대기한다.
	 * 
	 * @param p
	 * @param timeout
	 *            - 타임아웃 (millisecond, 0=무한대기)
	 * @returns 시간내 작업을 완료했을 경우 = true, 그렇지 않으면 false.
	 */
	public static boolean waitProcess(Process p, long timeout) {
		return waitProcess(p, timeout, null);
	}

	/**
	 * 외부 프로세스 실행 종료를 대기하고 나서 프로세스 스트림을 읽어서 StringBuffer에 채운다.
	 * 
	 * @param p
	 * @param timeout
	 *            타임아웃 (millisecond, 0=무한대기)
	 * @param output
	 *            - StringBuffer[2]
	 */
	public static boolean waitProcess(Process p, long timeout, StringBuffer[] output) {
		return waitProcess(p, timeout, output, null);
	}

	/**
	 * 외부 프로세스 실행 종료를 대기하고 나서 프로세스 스트림을 읽어서 StringBuffer에 채운다.
	 * 
	 * @param p
	 * @param timeout
	 *            타임아웃 (millisecond, 0=무한대기)
	 * @param output
	 *            - StringBuffer[2]
	 * @returns 시간내 작업을 완료했을 경우 = true, 그렇지 않으면 false.
	 */
	public static boolean waitProcess(Process p, long timeout, StringBuffer[] output, String charSet) {
		if (p == null) {
			logger.warn("프로세스 객체가 null 입니다.");
			return true;
		}

		ProcessStreamProcessor ip = null;
		// output[0] receives stdout and output[1] stderr; a null or shorter array sends the
		// missing stream to the trace log instead of a buffer.
		if (output != null && output.length >= 1) {
			ip = new ProcessStreamProcessor(p.getInputStream(), output[0]);
		} else {
			ip = new ProcessStreamProcessor(p.getInputStream(), null);
		}

		ProcessStreamProcessor ep = null;
		if (output != null && output.length >= 2) {
			ep = new ProcessStreamProcessor(p.getErrorStream(), output[1]);
		} else {
			ep = new ProcessStreamProcessor(p.getErrorStream(), null);
		}

		// The charset has to be set before start(), because run() reads it only once, when it
		// opens the reader.
		ip.setCharSet(charSet);
		ep.setCharSet(charSet);

		TimerThread tt = new TimerThread(timeout);

		ip.start();
		ep.start();
		tt.start();

		logger.trace("In/Output 종료 대기 시작");

		// Both pipes are drained on their own threads until EOF, so the child never stalls writing
		// to a full pipe while this thread waits. EOF on both streams does not prove the process
		// has exited, so the timeout also covers a process that runs on after closing them.
		while (ip.isAlive() || ep.isAlive() || p.isAlive()) {
			// The timer thread dies once its sleep ends, so its death signals the timeout. The
			// loop checks this every 10 ms.
			if (!tt.isAlive()) {
				// 대기시간내 작업이 끝나지 않았다.
				logger.debug("타임아웃 초과");
				ip.interrupt();
				ep.interrupt();
				return false;
			}

			try {
				Thread.sleep(10);
			} catch (Exception e) {
				continue;
			}
		}

		try {
			// The process has exited, so waitFor() returns at once. Interrupting the timer then cuts
			// its sleep short.
			p.waitFor();
			tt.interrupt();
			logger.debug("프로세스 정상 종료");
			return true;
		} catch (InterruptedException e) {
			logger.warn("", e);
			tt.interrupt();
			return false;
		}
	}

	/**
	 * 타임아웃 구현을 위한 타이머 스레드 <br>
	 * timeout 인터럽트 되기 전까지 timeout milliseconds 동안 기다린 후 타임아웃이 발생한다.
	 */
	private static class TimerThread extends Thread {
		private long timeout;

		@SuppressWarnings("unused")
		private TimerThread() {
			setName("TimerThread");
		}

		public TimerThread(long timeout) {
			this();
			this.timeout = timeout;
			// A timeout of zero or less becomes Long.MAX_VALUE ms, which in practice means waiting
			// without limit.
			if (timeout <= 0)
				this.timeout = Long.MAX_VALUE;
		}

		public void run() {

			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				logger.trace("Timer Thread Interrupted");
			}
		}
	}

	/**
	 * 외부 프로세스 In/Output 스트림을 읽기 위한 스레드 <br>
	 * buffer가 null일 경우 스트림의 내용을 trace 로그로 출력한다.
	 */
	private static class ProcessStreamProcessor extends Thread {

		private InputStream is;
		private StringBuffer outBuf;
		private String charSet;

		@SuppressWarnings("unused")
		private ProcessStreamProcessor() {
			setName("ProcessStreamProcessor Thread");
		}

		public ProcessStreamProcessor(InputStream is, StringBuffer outBuf) {
			this();
			this.is = is;
			this.outBuf = outBuf;
		}

		public void run() {
			InputStreamReader isr = null;
			BufferedReader br = null;
			String line = null;

			try {
				if (charSet == null) {
					isr = new InputStreamReader(is);
				} else {
					isr = new InputStreamReader(is, charSet);
				}

				br = new BufferedReader(isr);

				int lineCount = 0;
				while ((line = br.readLine()) != null) {
					lineCount++;

					if (outBuf != null) {
						// Lines are joined with "\n" and get no trailing newline. The text is
						// appended to whatever the caller's buffer already holds.
						if (lineCount > 1) {
							outBuf.append("\n");
						}

						outBuf.append(line);
					} else {
						logger.trace("Program Output: " + line);
					}
				}
			} catch (IOException e) {
				logger.warn("", e);
			} finally {
				// Each close is wrapped on its own so that a failure in one, or a reader that was
				// never created, does not skip the other.
				try {
					br.close();
				} catch (Exception ignore) {
				}

				try {
					isr.close();
				} catch (Exception ignore) {
				}
			}
		}

		public void setCharSet(String charSet) {
			this.charSet = charSet;
		}
	}

}
