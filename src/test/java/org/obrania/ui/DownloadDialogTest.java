/*
 * Drives the main window's download and send menu items against GoGasServer, an HTTP server that
 * serves the files in serverFolder and accepts one user name and password. Each test deletes the
 * properties file in the working directory, so no connection values stored by another test carry
 * over. Afterwards the server is stopped and the window disposed. SwingDriver helpers answer the
 * prompts and click buttons on the event thread.
 */
package org.obrania.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrania.ui.SwingDriver.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obrania.model.SmistamentoModel;
import org.obrania.model.SummaryBodyTableModel;

import com.sun.net.httpserver.HttpServer;

import stubs.GoGasServer;

/**
 * Apri da Go!Gas and Invia a Go!Gas against the stand-in server on a free localhost port.
 */
class DownloadDialogTest {

	@TempDir
	File folder;
	File serverFolder;
	HttpServer server;
	String url;
	Smistamento frame;

	@BeforeEach
	void startServer() throws Exception {
		new File("smistamento.properties").delete();
		serverFolder = new File(folder, "server");
		serverFolder.mkdir();
		copy(exampleOrder(), serverFolder, "ordine.smj");
		// Port 0 lets the system pick a free port, which is then read back into url.
		server = GoGasServer.start(0, serverFolder, "gas", "secret");
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() throws Exception {
		server.stop(0);
		onEdt(() -> frame.dispose());
	}

	/**
	 * Fills the connection form's three text fields in display order (address, user, password) and
	 * confirms it.
	 */
	void connect(String username, String password) throws Exception {
		List<JTextField> fields = find(dialog("Connessione a Go!Gas"), JTextField.class);
		onEdt(() -> {
			fields.get(0).setText(url);
			fields.get(1).setText(username);
			fields.get(2).setText(password);
		});
		click("Connessione a Go!Gas", "Connetti");
	}

	@Test
	void downloadAsksToCloseTheOpenFileListsTheOrdersSavesTheChosenOneAndOpensIt() throws Exception {
		File local = copy(exampleOrder(), folder, "locale.smj");
		frame = start(local);
		JTable body = table(frame, SummaryBodyTableModel.class);
		// Makes an unsaved edit to the local file. Answering yes to the close prompt must save it,
		// which the last assertions check by reparsing the local file.
		onEdt(() -> body.getModel().setValueAt("6", 0, 0));
		menu(frame, "Apri da Go!Gas");
		answer("Chiusura file", JOptionPane.YES_OPTION);
		connect("gas", "secret");
		JList<?> orders = find(dialog("Apri da Go!Gas"), JList.class).get(0);
		assertEquals("Frutta e verdura - 15/12/2026", onEdt(() -> orders.getModel().getElementAt(0).toString()));
		onEdt(() -> orders.setSelectedIndex(0));
		click("Apri da Go!Gas", "Apri");
		// The name is given without extension, so the download is expected at scaricato.smj.
		chooseFile(new File(folder, "scaricato"));
		idle();

		File downloaded = new File(folder, "scaricato.smj");
		assertTrue(frame.getTitle().endsWith(downloaded.getAbsolutePath()));
		assertEquals(4, SmistamentoModel.parseFile(downloaded).getOrderItemCount());
		assertTrue(findItem(frame.getJMenuBar(), "Invia a Go!Gas").isEnabled());
		SmistamentoModel saved = SmistamentoModel.parseFile(local);
		assertEquals(6.0, saved.getUserOrder(0).getQuantity(saved.getOrderItem(0)));
	}

	@Test
	void sendStoresTheEditedQuantitiesOnTheServer() throws Exception {
		frame = start(copy(exampleOrder(), folder, "locale.smj"));
		JTable body = table(frame, SummaryBodyTableModel.class);
		onEdt(() -> body.getModel().setValueAt("6", 0, 0));
		menu(frame, "Invia a Go!Gas");
		answer("Invio a Go!Gas", JOptionPane.OK_OPTION);
		connect("gas", "secret");
		assertTrue(answer("Invio a Go!Gas", JOptionPane.OK_OPTION).contains("inviato"));

		// The server's copy of the order must now hold the edited 6.0 for the first member and
		// product.
		SmistamentoModel stored = SmistamentoModel.parseFile(new File(serverFolder, "ordine.smj"));
		assertEquals(6.0, stored.getUserOrder(0).getQuantity(stored.getOrderItem(0)));
	}

	@Test
	void aFileWithoutOrderIdCannotBeSent() throws Exception {
		File local = copy(exampleOrder(), folder, "senza-id.smj");
		// Removing the orderId property from the JSON text leaves the send menu item disabled once
		// the file is opened.
		Files.writeString(local.toPath(), Files.readString(local.toPath()).replaceFirst("\"orderId\" : \"[^\"]*\",", ""));
		frame = start(local);
		assertFalse(findItem(frame.getJMenuBar(), "Invia a Go!Gas").isEnabled());
	}

	@Test
	void aWrongPasswordOrAStoppedServerShowsAnErrorAndOpensNothing() throws Exception {
		frame = start(null);
		menu(frame, "Apri da Go!Gas");
		// A wrong password fails at login with status 401. After the server is stopped, the
		// attempt fails with ConnectException. Neither case opens a file, so the title stays the
		// plain one.
		connect("gas", "sbagliata");
		assertTrue(answer("Errore Go!Gas", JOptionPane.OK_OPTION).contains("401"));

		server.stop(0);
		menu(frame, "Apri da Go!Gas");
		connect("gas", "secret");
		assertTrue(answer("Errore Go!Gas", JOptionPane.OK_OPTION).contains("ConnectException"));
		idle();
		assertEquals("Gestione smistamento", frame.getTitle());
	}
}
