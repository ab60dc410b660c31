/*
 * Drives the main Smistamento window through its menus, tables and dialogs on a copy of the
 * example order, checking what each job shows and what it writes to disk. Every test deletes the
 * properties file in the working directory, copies the example into a JUnit temporary folder and
 * opens the window on it; afterwards the window is disposed on the event thread. Helpers read and
 * write the table models directly, find labels by prefix and send synthetic key and mouse events,
 * while SwingDriver answers the prompts each job raises. Cell values are text with a decimal
 * comma, and an empty cell reads as null.
 */
package org.obrania.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.obrania.ui.SwingDriver.*;

import java.awt.Rectangle;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obrania.model.SmistamentoModel;
import org.obrania.model.SummaryBodyTableModel;
import org.obrania.model.SummaryFooterTableModel;
import org.obrania.model.SummaryHeaderTableModel;

/**
 * The jobs of the main window, run from its menus on the example order. Members: Anna (0), Marco
 * (1), Giulia (2); products: Mele (0), Arance (1), Patate (2), Zucca (3).
 */
class SmistamentoTest {

	@TempDir
	File folder;
	File order;
	Smistamento frame;

	@BeforeEach
	void openExample() throws Exception {
		new File("smistamento.properties").delete();
		order = copy(exampleOrder(), folder, "ordine.smj");
		frame = start(order);
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> frame.dispose());
	}

	JTable table(Class<?> modelType) throws Exception {
		return SwingDriver.table(frame, modelType);
	}

	/**
	 * Returns the text of the first content-pane label that starts with prefix, with runs of
	 * spaces collapsed to one. Returns null if no label matches.
	 */
	String label(String prefix) throws Exception {
		for (JLabel label : find(frame.getContentPane(), JLabel.class)) {
			if (label.getText().startsWith(prefix)) {
				return label.getText().replaceAll(" +", " ");
			}
		}
		return null;
	}

	/**
	 * Reads through the table model rather than the renderer, so the result is the model's own
	 * text, such as "3,000".
	 */
	Object cell(Class<?> modelType, int row, int column) throws Exception {
		JTable table = table(modelType);
		return onEdt(() -> table.getModel().getValueAt(row, column));
	}

	/**
	 * Sets the text straight through the model's setValueAt, with no cell editor involved.
	 */
	void edit(Class<?> modelType, String value, int row, int column) throws Exception {
		JTable table = table(modelType);
		onEdt(() -> table.getModel().setValueAt(value, row, column));
	}

	@Test
	void openingFromTheArgumentShowsTheOrderAndWritesTheBackup() throws Exception {
		// Opening a file must leave a copy beside it named with .bak appended to its full name.
		assertTrue(new File(order.getAbsolutePath() + ".bak").exists());
		assertTrue(frame.getTitle().endsWith(order.getAbsolutePath()));
		assertEquals(3, table(SummaryBodyTableModel.class).getColumnCount());
		// The first member's first product reads 3,000, and the second member's cell for that
		// product is empty.
		assertEquals("3,000", cell(SummaryBodyTableModel.class, 0, 0));
		assertNull(cell(SummaryBodyTableModel.class, 0, 1));
		assertEquals("10,70 €", cell(SummaryFooterTableModel.class, 0, 0));
		assertEquals("Totale ordinato: 64,30 €", label("Totale ordinato"));
		assertEquals("Totale smistamento: 35,00 €", label("Totale smistamento"));
		JTable body = table(SummaryBodyTableModel.class);
		JTable footer = table(SummaryFooterTableModel.class);
		// Each footer column must be wide enough for its own total plus the intercell spacing, and
		// exactly as wide as the body column above it.
		for (int i = 0; i < footer.getColumnCount(); i++) {
			int column = i;
			int needed = onEdt(() -> footer.prepareRenderer(footer.getCellRenderer(0, column), 0, column)
					.getPreferredSize().width + footer.getIntercellSpacing().width);
			assertTrue(footer.getColumnModel().getColumn(i).getWidth() >= needed);
			assertEquals(body.getColumnModel().getColumn(i).getWidth(), footer.getColumnModel().getColumn(i).getWidth());
		}
		// The tooltip over the second body column's header must name the member of that column.
		Rectangle header = body.getTableHeader().getHeaderRect(1);
		assertTrue(body.getTableHeader().getToolTipText(new MouseEvent(body.getTableHeader(), MouseEvent.MOUSE_MOVED, 0, 0,
				header.x + 2, header.y + 2, 0, false)).contains("Marco Bianchi"));
	}

	@Test
	void openingFromTheMenuReplacesTheOpenFile() throws Exception {
		menu(frame, "Apri da file");
		// Cancelling the close prompt must keep the current file open, with no file chooser
		// showing.
		answer("Chiusura file", JOptionPane.CANCEL_OPTION);
		idle();
		for (Window window : Window.getWindows()) {
			assertFalse(window.isShowing() && !find(window, JFileChooser.class).isEmpty(), "a cancelled close opens no chooser");
		}
		assertTrue(frame.getTitle().endsWith(order.getAbsolutePath()));

		File other = copy(exampleOrder(), folder, "altro.smj");
		menu(frame, "Apri da file");
		answer("Chiusura file", JOptionPane.NO_OPTION);
		chooseFile(other);
		idle();
		assertTrue(frame.getTitle().endsWith(other.getAbsolutePath()));
		assertTrue(new File(other.getAbsolutePath() + ".bak").exists());

		File unbackedUp = copy(exampleOrder(), folder, "senza-bak.smj");
		// A directory where the backup file would go makes the backup fail. The open then shows an
		// error and leaves the content pane with no components.
		new File(unbackedUp.getAbsolutePath() + ".bak").mkdir();
		menu(frame, "Apri da file");
		answer("Chiusura file", JOptionPane.NO_OPTION);
		chooseFile(unbackedUp);
		answer("Errore caricamento", JOptionPane.OK_OPTION);
		idle();
		assertEquals(0, frame.getContentPane().getComponentCount());
	}

	@Test
	void editingABodyCellUpdatesTheLeftTableFooterTotalsAndIsSaved() throws Exception {
		// Sets 4 for the second member on the second product. The left table's columns 6, 8 and 9
		// then show the dispatched weight 9,00, the cover 9/10 = 90% and the remainder 10-9 =
		// 1,00.
		edit(SummaryBodyTableModel.class, "4", 1, 1);
		assertEquals("9,00", cell(SummaryHeaderTableModel.class, 1, 6));
		assertEquals("90%", cell(SummaryHeaderTableModel.class, 1, 8));
		assertEquals("1,00", cell(SummaryHeaderTableModel.class, 1, 9));
		assertEquals("17,60 €", cell(SummaryFooterTableModel.class, 0, 1));
		assertEquals("Totale smistamento: 42,60 €", label("Totale smistamento"));

		menu(frame, "Salva");
		idle();
		// Reopening the file in a second window checks that Salva wrote the edited value.
		Smistamento reopened = start(order);
		JTable reopenedBody = SwingDriver.table(reopened, SummaryBodyTableModel.class);
		assertEquals("4,000", onEdt(() -> reopenedBody.getModel().getValueAt(1, 1)));
		onEdt(() -> reopened.dispose());
	}

	@Test
	void savingWritesBoxesWeightsAndCompletedProducts() throws Exception {
		// Left-table columns 3, 4 and 7 get package weight 8, 3 packages and actual weight 20,
		// which raises the ordered total to 83,50 €.
		edit(SummaryHeaderTableModel.class, "8", 0, 3);
		edit(SummaryHeaderTableModel.class, "3", 0, 4);
		edit(SummaryHeaderTableModel.class, "20", 0, 7);
		assertEquals("Totale ordinato: 83,50 €", label("Totale ordinato"));

		JTable body = table(SummaryBodyTableModel.class);
		// The third product is completed from the menu through its selected body row, and the
		// fourth by a double click on its left-table row. Both must lock their body cells.
		onEdt(() -> body.changeSelection(2, 0, false, false));
		menu(frame, "Prodotto completato");
		idle();
		assertFalse(body.isCellEditable(2, 0));
		JTable left = table(SummaryHeaderTableModel.class);
		doubleClick(left, left.getCellRect(3, 0, true));
		assertFalse(body.isCellEditable(3, 0));

		menu(frame, "Salva");
		idle();
		SmistamentoModel saved = SmistamentoModel.parseFile(order);
		assertEquals(8, saved.getOrderItem(0).getPackageWeight());
		assertEquals(3, saved.getOrderItem(0).getOrderedPackages());
		assertFalse(saved.getOrderItem(1).isFinished());
		assertTrue(saved.getOrderItem(2).isFinished());
		assertTrue(saved.getOrderItem(3).isFinished());
	}

	/**
	 * Sends a single MOUSE_CLICKED event with click count 2, which listeners read as a double
	 * click, with no press or release before it.
	 */
	void doubleClick(java.awt.Component target, Rectangle where) throws Exception {
		onEdt(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				where.x + 2, where.y + 2, 2, false, MouseEvent.BUTTON1)));
	}

	@Test
	void completingAUserFromTheMenuAndTheHeaderLocksItsColumn() throws Exception {
		JTable body = table(SummaryBodyTableModel.class);
		// Selecting a cell in the second column picks that column's member for Utente completato.
		// A double click on the same header then unlocks the column again.
		onEdt(() -> body.changeSelection(0, 1, false, false));
		menu(frame, "Utente completato");
		idle();
		assertFalse(body.isCellEditable(0, 1));
		doubleClick(body.getTableHeader(), body.getTableHeader().getHeaderRect(1));
		assertTrue(body.isCellEditable(0, 1));
	}

	@Test
	void saveAsAddsTheExtension() throws Exception {
		// Given a name without extension, Salva come must append .smj and then show the new file
		// in the title.
		menu(frame, "Salva come...");
		chooseFile(new File(folder, "copia"));
		idle();
		File copy = new File(folder, "copia.smj");
		assertTrue(copy.exists());
		assertTrue(frame.getTitle().endsWith(copy.getAbsolutePath()));
	}

	@Test
	void closeAsksToSaveAndEmptiesTheWindow() throws Exception {
		edit(SummaryBodyTableModel.class, "7", 0, 0);
		// A directory in place of the order makes the save fail when yes is answered, and the file
		// must stay open. Once the directory is removed, the same close saves the file, empties
		// the window and disables Salva.
		order.delete();
		order.mkdir();
		menu(frame, "Chiudi");
		answer("Chiusura file", JOptionPane.YES_OPTION);
		answer("Errore salvataggio", JOptionPane.OK_OPTION);
		idle();
		assertEquals(1, frame.getContentPane().getComponentCount(), "a failed save keeps the file open");

		order.delete();
		menu(frame, "Chiudi");
		answer("Chiusura file", JOptionPane.YES_OPTION);
		idle();
		assertEquals(0, frame.getContentPane().getComponentCount());
		assertFalse(findItem(frame.getJMenuBar(), "Salva").isEnabled());
		SmistamentoModel saved = SmistamentoModel.parseFile(order);
		assertEquals(7.0, saved.getUserOrder(0).getQuantity(saved.getOrderItem(0)));
	}

	@Test
	void mergeImportsTheProductsCompletedInTheOtherFile() throws Exception {
		// In the other file the first product is completed with 9.0 for the first member, and the
		// second member gets 1.0 of the second product.
		File other = copy(exampleOrder(), folder, "altro.smj");
		SmistamentoModel otherModel = SmistamentoModel.parseFile(other);
		otherModel.getOrderItem(0).setFinished(true);
		otherModel.getUserOrder(0).setQuantity(otherModel.getOrderItem(0), 9.0);
		otherModel.getUserOrder(1).setQuantity(otherModel.getOrderItem(1), 1.0);
		otherModel.saveOnFile(other);

		menu(frame, "Unisci");
		chooseFile(other);
		// The two Unione file prompts are answered no and then yes. Afterwards the completed
		// product shows the other file's 9,000 and its cells are locked, while the second product,
		// not completed there, keeps its empty cell.
		answer("Unione file", JOptionPane.NO_OPTION);
		answer("Unione file", JOptionPane.YES_OPTION);
		idle();
		assertEquals("9,000", cell(SummaryBodyTableModel.class, 0, 0));
		assertNull(cell(SummaryBodyTableModel.class, 1, 1));
		assertFalse(table(SummaryBodyTableModel.class).isCellEditable(0, 0));
	}

	@Test
	void addUserAddsAColumnForAMemberWithoutOrder() throws Exception {
		menu(frame, "Aggiungi utente");
		// The first addition gives the only member without an order a fourth column, with a footer
		// total of 0,00 €.
		click("Inserisci nuovo utente", "Aggiungi");
		idle();
		JTable body = table(SummaryBodyTableModel.class);
		assertEquals(4, body.getColumnCount());
		assertTrue(body.getColumnName(3).contains("Luca"));
		assertEquals("0,00 €", cell(SummaryFooterTableModel.class, 0, 3));

		menu(frame, "Aggiungi utente");
		JDialog dialog = dialog("Inserisci nuovo utente");
		@SuppressWarnings("rawtypes")
		JComboBox users = find(dialog, JComboBox.class).get(0);
		// Once every member has a column, the combo box is empty. Rendering a null item must not
		// fail, and pressing Aggiungi adds no column.
		assertEquals(0, users.getItemCount());
		onEdt(() -> users.getRenderer().getListCellRendererComponent(new JList<>(), null, -1, false, false));
		for (JButton button : find(dialog, JButton.class)) {
			if (button.getText().equals("Aggiungi")) {
				onEdt(() -> button.doClick());
			}
		}
		assertEquals(4, body.getModel().getColumnCount());
		click("Inserisci nuovo utente", "Annulla");
	}

	@Test
	void undoAndRedoFromTheMenu() throws Exception {
		edit(SummaryBodyTableModel.class, "4", 0, 0);
		// The fresh UndoManager is used only for its presentation names, the texts of the undo and
		// redo menu items that the test looks up.
		UndoManager names = new UndoManager();
		menu(frame, names.getUndoPresentationName());
		idle();
		assertEquals("3,000", cell(SummaryBodyTableModel.class, 0, 0));
		// Undo must restore the footer total as well as the cell.
		assertEquals("10,70 €", cell(SummaryFooterTableModel.class, 0, 0));
		menu(frame, names.getRedoPresentationName());
		idle();
		assertEquals("4,000", cell(SummaryBodyTableModel.class, 0, 0));
	}

	/** Clicks Cut, Copy or Paste, if given, with the focus on the table, where a user's click leaves it. */
	void transfer(JTable table, String item) throws Exception {
		// Focus requests are repeated every 50 ms, for up to five seconds, until the table is the
		// permanent focus owner, which the transfer items act on.
		long end = System.currentTimeMillis() + 5000;
		while (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != table) {
			assertTrue(System.currentTimeMillis() < end, "the table gets no focus");
			onEdt(() -> {
				frame.toFront();
				table.requestFocus();
			});
			Thread.sleep(50);
		}
		if (item != null) {
			menu(frame, item);
		}
	}

	@Test
	void cutCopyAndPasteCellsFromTheMenu() throws Exception {
		JTable body = table(SummaryBodyTableModel.class);
		// The second call extends the selection from (0,0) to (1,2), a block of 2 rows by 3
		// columns. The clipboard gets tab-separated columns and CRLF-ended rows, with empty cells
		// as empty text.
		onEdt(() -> body.changeSelection(0, 0, false, false));
		onEdt(() -> body.changeSelection(1, 2, false, true));
		transfer(body, "Copy");
		idle();
		assertEquals("3,000\t\t2,000\r\n\t\t5,000\r\n",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// Pasting the block at row 2 puts it two rows lower, so 3,000 lands at (2,0) and 5,000 at
		// (3,2). The paste asks for confirmation first.
		onEdt(() -> body.changeSelection(2, 0, false, false));
		transfer(body, "Paste");
		answer("Incolla", JOptionPane.YES_OPTION);
		idle();
		assertEquals("3,000", cell(SummaryBodyTableModel.class, 2, 0));
		assertEquals("5,000", cell(SummaryBodyTableModel.class, 3, 2));

		onEdt(() -> body.changeSelection(0, 0, false, false));
		onEdt(() -> body.changeSelection(0, 2, false, true));
		// Cut copies the cells of row 0, columns 0 to 2, and then empties them.
		transfer(body, "Cut");
		idle();
		assertNull(cell(SummaryBodyTableModel.class, 0, 0));
		assertNull(cell(SummaryBodyTableModel.class, 0, 2));
	}

	/**
	 * Dispatches a KEY_PRESSED and, for keys that produce a character, a KEY_TYPED as well, the
	 * pair a real keystroke sends to the table.
	 */
	void key(JTable table, int code, char c) throws Exception {
		onEdt(() -> {
			long now = System.currentTimeMillis();
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, now, 0, code, c));
			if (c != KeyEvent.CHAR_UNDEFINED) {
				table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	@Test
	void aTypedDigitReplacesTheCellOtherKeysStartNoEditADoubleClickEditsTheOldText() throws Exception {
		JTable body = table(SummaryBodyTableModel.class);
		transfer(body, null);
		onEdt(() -> body.changeSelection(0, 0, false, false));
		// The letter must start no edit. The digits and the comma then replace the old 3,000 with
		// 7,5, which Enter stores as 7,500.
		key(body, KeyEvent.VK_A, 'a');
		assertFalse(body.isEditing());
		key(body, KeyEvent.VK_7, '7');
		key(body, KeyEvent.VK_COMMA, ',');
		key(body, KeyEvent.VK_5, '5');
		assertEquals("7,5", ((JTextField) body.getEditorComponent()).getText());
		key(body, KeyEvent.VK_ENTER, '\n');
		assertEquals("7,500", cell(SummaryBodyTableModel.class, 0, 0));

		Rectangle r = body.getCellRect(0, 2, true);
		// A press with click count 2 must start editing with the old text kept, here 2,000.
		onEdt(() -> body.dispatchEvent(new MouseEvent(body, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
				r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1)));
		assertEquals("2,000", ((JTextField) body.getEditorComponent()).getText());
	}

	@Test
	void pasteStopsWhenItsPromptIsClosedRefusesTextAndBlocksPastTheEdge() throws Exception {
		JTable body = table(SummaryBodyTableModel.class);
		onEdt(() -> body.changeSelection(0, 0, false, false));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("9"), null);
		transfer(body, "Paste");
		// Closing the confirmation window must count as declining, so nothing is pasted.
		closeWindow("Incolla");
		idle();
		assertEquals("3,000", cell(SummaryBodyTableModel.class, 0, 0));

		// A non-numeric field must make the whole paste fail. A two-column block pasted at the
		// last column would overflow the table's edge. In both cases no cell may change.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("1\tdue"), null);
		transfer(body, "Paste");
		answer("Incolla", JOptionPane.YES_OPTION);
		assertTrue(answer("Errore", JOptionPane.OK_OPTION).contains("non numerici"));

		onEdt(() -> body.changeSelection(3, 2, false, false));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("1\t2"), null);
		transfer(body, "Paste");
		answer("Incolla", JOptionPane.YES_OPTION);
		assertTrue(answer("Errore", JOptionPane.OK_OPTION).contains("eccedono"));
		assertEquals("3,000", cell(SummaryBodyTableModel.class, 0, 0));
		assertNull(cell(SummaryBodyTableModel.class, 3, 2));
	}

	@Test
	void distributeSpreadsTheActualWeightOfTheProductSelectedOnTheLeft() throws Exception {
		// The fourth product gets an actual weight of 6; the first two members hold 1 and 2, so it
		// is spread as 2 and 4.
		edit(SummaryHeaderTableModel.class, "6", 3, 7);
		JTable left = table(SummaryHeaderTableModel.class);
		onEdt(() -> left.changeSelection(3, 0, false, false));
		menu(frame, "Distribuisci quantità");
		idle();
		assertEquals("2,000", cell(SummaryBodyTableModel.class, 3, 0));
		assertEquals("4,000", cell(SummaryBodyTableModel.class, 3, 1));
	}

	@Test
	void changingTheActualWeightDistributesAutomaticallyWhenAskedTo() throws Exception {
		menu(frame, "Distribuisci automaticamente quantità");
		idle();
		edit(SummaryHeaderTableModel.class, "6", 3, 7);
		assertEquals("2,000", cell(SummaryBodyTableModel.class, 3, 0));
		assertEquals("4,000", cell(SummaryBodyTableModel.class, 3, 1));
		// With automatic distribution on, editing the actual weight alone must distribute it, and
		// the dispatched total rises to 45,50 €.
		assertEquals("Totale smistamento: 45,50 €", label("Totale smistamento"));
	}

	@Test
	void versionShowsTheRelease() throws Exception {
		menu(frame, "Versione");
		assertTrue(answer("Versione", JOptionPane.OK_OPTION).contains("2.1.3"));
	}

	@Test
	void exitSavesTheShownColumnsAndTheFile() throws Exception {
		// Hides one left-table column, leaving four. The exit must record the visible columns in
		// the properties file.
		menu(frame, "Peso totale smistato");
		idle();
		assertEquals(4, table(SummaryHeaderTableModel.class).getColumnCount());
		edit(SummaryBodyTableModel.class, "8", 0, 0);

		List<Integer> exits = new ArrayList<>();
		// The manager permits every operation but records each exit status and throws instead of
		// exiting, so the test survives the exit call.
		SecurityManager exitCatcher = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitCatcher);
		try {
			// The first exit cannot save into a directory and must not exit. Once the directory is
			// removed, the second exit saves and exits with status 0.
			order.delete();
			order.mkdir();
			menu(frame, "Esci");
			answer("Uscita", JOptionPane.YES_OPTION);
			answer("Attenzione", JOptionPane.YES_OPTION);
			answer("Errore salvataggio", JOptionPane.OK_OPTION);
			idle();
			assertEquals(List.of(), exits, "a failed save does not exit");

			order.delete();
			menu(frame, "Esci");
			answer("Uscita", JOptionPane.YES_OPTION);
			answer("Attenzione", JOptionPane.YES_OPTION);
			idle();
		} finally {
			// Removing the manager in finally lets later code exit normally even when an assertion
			// fails.
			System.setSecurityManager(null);
		}
		assertEquals(List.of(0), exits);
		assertTrue(Files.readString(new File("smistamento.properties").toPath()).contains("visibleColumns=3"));
		SmistamentoModel saved = SmistamentoModel.parseFile(order);
		assertEquals(8.0, saved.getUserOrder(0).getQuantity(saved.getOrderItem(0)));
	}
}
