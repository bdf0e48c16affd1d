package com.melnevo.ide.cli.plugin.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnevo.ide.cli.findings.options.OutputFormatOptions;
import com.melnevo.ide.cli.findings.options.OutputFormatOptions.OutputFormat;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationCause;
import com.melnevo.ide.commons.notification.impl.PreCommitErrorNotification;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

/** The services that melnevo-dev creates, used as its commands use them. */
class MelnevoCliServicesTest {

	@Test
	void preCommitErrorsArePrintedAsTheServerSentThem() {
		String message = "Expected '}' after {body}";
		for (OutputFormat format : OutputFormat.values()) {
			StringWriter err = new StringWriter();
			CommandLine commandLine = new CommandLine(CommandLine.Model.CommandSpec.create()).setErr(new PrintWriter(err, true));
			OutputFormatOptions options = new OutputFormatOptions();
			options.outputFormat = format;
			MelnevoCliServices.createNotificationService(commandLine, options).reportNotification(
					ENotificationCause.DIRECT, new PreCommitErrorNotification("PARSE", message, true));
			assertEquals(format == OutputFormat.INTERNAL_VSCODE ? "{\"notificationType\":\"PRE_COMMIT_ERROR\","
					+ "\"notificationSubType\":\"PARSE\",\"notificationMessage\":\"" + message + "\"}" : message,
					err.toString().replaceAll("\u001B\\[[0-9;]*m", "").strip(), format.name());
		}
	}

	@Test
	void readContentsKeepsLineBreaksAndDropsTheByteOrderMark(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("A.java"), "\uFEFFclass A {\r\n}\n", StandardCharsets.UTF_8);
		assertEquals("class A {\r\n}\n", new MelnevoCliResourceResolutionService(null)
				.readContents(ResourceReference.forFile(file.toUri())).orElseThrow());
	}
}
