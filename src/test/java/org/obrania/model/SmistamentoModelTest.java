/*
 * Exercises SmistamentoModel on a copy of an example order file: saving and reparsing, merging
 * with a second file, and undoing a quantity distribution. Each test parses a fresh copy placed in
 * a JUnit temporary folder, so edits never reach the example file. The helper otherFile builds the
 * second file for the merge tests by saving a reparsed model and rewriting one product id in its
 * text.
 */
package org.obrania.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example order: members Anna (0), Marco (1), Giulia (2) with orders, Luca without; products
 * Mele (0), Arance (1), Patate (2), Zucca (3).
 */
class SmistamentoModelTest {

	@TempDir
	File folder;
	File order;
	SmistamentoModel model;

	@BeforeEach
	void parseExample() throws Exception {
		order = new File(folder, "ordine.smj");
		// The example is looked up relative to the basedir system property, falling back to the
		// parent of the working directory.
		Files.copy(new File(System.getProperty("basedir", ".."), "stubs/orders/ordine-esempio.smj").toPath(), order.toPath());
		model = SmistamentoModel.parseFile(order);
	}

	Double quantity(SmistamentoModel m, int user, int item) {
		return m.getUserOrder(user).getQuantity(m.getOrderItem(item));
	}

	@Test
	void aSavedFileReopensWithItsQuantitiesEmptyCellsAndCompletedProducts() throws Exception {
		// Makes three kinds of change: a new value, a cleared cell and a finished product.
		// Reopening must keep all three and still report the original 3.0, with the quantity
		// marked as changed.
		model.getUserOrder(0).setQuantity(model.getOrderItem(0), 4.5);
		model.getUserOrder(2).setQuantity(model.getOrderItem(0), null);
		model.getOrderItem(1).setFinished(true);
		File saved = new File(folder, "salvato.smj");
		model.saveOnFile(saved);

		SmistamentoModel reopened = SmistamentoModel.parseFile(saved);
		assertEquals(4.5, quantity(reopened, 0, 0));
		assertEquals(3.0, reopened.getUserOrder(0).getOriginalQuantity(reopened.getOrderItem(0)));
		assertTrue(reopened.getUserOrder(0).quantityChanged(reopened.getOrderItem(0)));
		assertNull(quantity(reopened, 2, 0));
		assertNull(quantity(reopened, 1, 0));
		assertEquals(2.0, quantity(reopened, 1, 3));
		assertTrue(reopened.getOrderItem(1).isFinished());
		assertEquals(3, reopened.getUserOrderCount());
	}

	File otherFile(String productId, boolean firstCompleted) throws Exception {
		SmistamentoModel other = SmistamentoModel.parseFile(order);
		other.getOrderItem(0).setFinished(firstCompleted);
		File file = new File(folder, "altro.smj");
		other.saveOnFile(file);
		// Replacing the quoted id "p2" in the saved JSON makes the second product carry the given
		// id. An id such as p9 does not exist in this model.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\"p2\"", "\"" + productId + "\""));
		return file;
	}

	@Test
	void mergeRefusesAProductUnknownHereOrCompletedInBothAndChangesNothing() throws Exception {
		Exception unknown = assertThrows(Exception.class, () -> model.mergeFile(otherFile("p9", true)));
		assertTrue(unknown.getMessage().contains("Arance tarocco non esiste"));

		// The first product is now finished both here and in the other file, which merge must
		// refuse. The checks that follow require the quantities and the order count to stay as
		// parsed.
		model.getOrderItem(0).setFinished(true);
		Exception both = assertThrows(Exception.class, () -> model.mergeFile(otherFile("p2", true)));
		assertTrue(both.getMessage().contains("Mele Fuji è segnato come completato in entrambi"));
		assertEquals(3.0, quantity(model, 0, 0));
		assertEquals(3, model.getUserOrderCount());
	}

	@Test
	void mergeGivesAColumnToAMemberWhoOrderedOnlyInTheOtherFile() throws Exception {
		SmistamentoModel other = SmistamentoModel.parseFile(order);
		// Adds an order for member u4, who has none in the example, with 5.0 of the first product.
		// Merging must add a fourth column for u4, and the expected total of 10.0 counts that 5.0
		// together with this file's quantities.
		other.addUserOrder(new UserOrder(other.getUsersMap().get("u4")));
		other.getUserOrder(3).setQuantity(other.getOrderItem(0), 5.0);
		other.getOrderItem(0).setFinished(true);
		File file = new File(folder, "altro.smj");
		other.saveOnFile(file);

		model.mergeFile(file);
		assertEquals(4, model.getUserOrderCount());
		assertEquals("u4", model.getUserOrder(3).getUser().getId());
		assertEquals(5.0, quantity(model, 3, 0));
		assertTrue(model.getUsersWithOrder().contains("u4"));
		assertEquals(10.0, model.getOrderItem(0).getTotalWeight());
	}

	@Test
	void aDistributionIsUndoneAndRedoneAsOneStep() {
		UndoManager undoManager = new UndoManager();
		SummaryBodyTableModel body = new SummaryBodyTableModel(model, undoManager);
		body.setTotalLabel(new JLabel());
		// The product at index 3 gets an actual weight of 6, while the first two members hold 1.0
		// and 2.0. It is spread in proportion, 6/3 = 2 per unit, giving 2.0 and 4.0.
		model.getOrderItem(3).setActualTotalWeight(6);
		body.distributeItemQty(3);
		assertEquals(2.0, quantity(model, 0, 3));
		assertEquals(4.0, quantity(model, 1, 3));

		// A single undo restores both quantities and the product's total weight of 3.0, so the
		// whole distribution is one undoable edit.
		undoManager.undo();
		assertEquals(1.0, quantity(model, 0, 3));
		assertEquals(2.0, quantity(model, 1, 3));
		assertEquals(3.0, model.getOrderItem(3).getTotalWeight());
		undoManager.redo();
		assertEquals(4.0, quantity(model, 1, 3));
	}
}
