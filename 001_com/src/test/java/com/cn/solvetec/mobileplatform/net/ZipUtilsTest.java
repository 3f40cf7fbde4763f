package com.cn.solvetec.mobileplatform.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File zip(String... namesAndTexts) throws IOException {
		File file = tmp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	@Test
	public void webUiPackageUnpacksIntoItsFoldersAndNothingEscapes() throws IOException {
		File root = tmp.newFolder("solvetec");
		ZipUtils.unzip(zip("clientconfigure/xml/bank.xml", "<bank/>", "clientconfigure/webRes/a.css", "b{}").getPath(), root.getPath());
		assertEquals("<bank/>", new String(Files.readAllBytes(new File(root, "clientconfigure/xml/bank.xml").toPath()), StandardCharsets.UTF_8));
		assertEquals("b{}", new String(Files.readAllBytes(new File(root, "clientconfigure/webRes/a.css").toPath()), StandardCharsets.UTF_8));

		try {
			ZipUtils.unzip(zip("../evil.txt", "x").getPath(), root.getPath());
			fail();
		} catch (IOException expected) {
			assertFalse(new File(root.getParentFile(), "evil.txt").exists());
		}
	}
}
