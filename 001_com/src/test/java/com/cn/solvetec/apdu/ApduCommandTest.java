package com.cn.solvetec.apdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ApduCommandTest {

	/** A card that answers the commands of its table; any other command fails as a lost link would. */
	static class SimCard implements CardAdapter {
		final Map<String, String> answers = new HashMap<String, String>();

		public String transmit(String command) throws ApduException {
			String answer = answers.get(command);
			if (answer == null) {
				throw new ApduException("no answer to " + command);
			}
			return answer;
		}

		public String read() {
			return null;
		}

		public void reset() {
		}
	}

	private final SimCard card = new SimCard();
	private final ApduCommand command = new ApduCommand() {
	};

	@Test
	public void selectByNameIsSentAsApduAndAnswerLosesItsStatusWord() throws Exception {
		card.answers.put("00A4040007A0000003330101", "6F098407A00000033301019000");
		command.setCardAdapter(card);
		assertTrue(command.selectApplet("A0000003330101"));
		assertEquals("6F098407A0000003330101", command.executeCommand());
		assertEquals((short) 0x9000, command.getStatusWord());
	}

	@Test
	public void errorStatusOrShortAnswerRaisesApduException() {
		command.setCardAdapter(card);
		card.answers.put("00A4040002D156", "01026287");
		command.selectApplet("D156");
		try {
			command.executeCommand();
			fail();
		} catch (ApduException e) {
			assertEquals((short) 0x6287, command.getStatusWord());
			assertTrue(e.getMessage().endsWith("数据返回不足"));
		}
		card.answers.put("00A4040002D157", "90");
		command.selectApplet("D157");
		try {
			command.executeCommand();
			fail();
		} catch (ApduException e) {
			// a status word needs four hex digits
		}
	}
}
