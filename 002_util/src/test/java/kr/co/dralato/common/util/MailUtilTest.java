package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kr.co.dralato.common.util.MailUtil.MailAddressInfo;

import org.junit.jupiter.api.Test;

class MailUtilTest {

	@Test
	void validatesAddressShape() {
		assertTrue(MailUtil.isValidEmail("a@b.com"));
		assertFalse(MailUtil.isValidEmail("a@b.co"));
		assertFalse(MailUtil.isValidEmail("ab.cd"));
		assertFalse(MailUtil.isValidEmail("a b@c.com"));
		assertFalse(MailUtil.isValidEmail(null));
	}

	@Test
	void makesAddressList() {
		MailAddressInfo[] list = MailUtil.makeAddressList("홍길동[a@b.co.kr];c@d.com;bad");
		assertEquals(2, list.length);
		assertEquals("홍길동", list[0].getName());
		assertEquals("a@b.co.kr", list[0].getAddress());
		assertEquals("c@d.com", list[1].getName());
		assertEquals("c@d.com", list[1].getAddress());
		assertNull(MailUtil.makeAddressList("name[a@b.com"));
		assertNull(MailUtil.makeAddressList(" "));
	}
}
