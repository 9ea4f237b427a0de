/*
 * Runs real shell commands to check that ProcessUtil.waitProcess collects stdout and stderr
 * separately and reports a timeout as false; it needs sh and sleep on the path.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProcessUtilTest {

	@Test
	void capturesBothStreams() throws Exception {
		Process p = new ProcessBuilder("sh", "-c", "echo one; echo 둘; echo err >&2").start();
		StringBuffer[] output = { new StringBuffer(), new StringBuffer() };
		// output[0] receives stdout and output[1] stderr. Lines are joined with \n and the
		// trailing newline is dropped, and the 10000 ms limit leaves room for the command to
		// finish.
		assertTrue(ProcessUtil.waitProcess(p, 10000, output, "UTF-8"));
		assertEquals("one\n둘", output[0].toString());
		assertEquals("err", output[1].toString());
	}

	@Test
	void timesOut() throws Exception {
		Process p = new ProcessBuilder("sleep", "5").start();
		try {
			// A 200 ms limit against a 5 s sleep returns false. The finally block ends the sleep
			// whatever the assertion does.
			assertFalse(ProcessUtil.waitProcess(p, 200));
		} finally {
			p.destroy();
		}
		// A null process counts as success.
		assertTrue(ProcessUtil.waitProcess(null));
	}
}
