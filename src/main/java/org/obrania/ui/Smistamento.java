/*
 * Main window of a desktop tool that opens an order file (".smj") into a SmistamentoModel and lets
 * the user split each item's quantity among the users who ordered it. openFile parses the file and
 * rebuilds every view from scratch: a left table of items, a body table with one column per user
 * order, and a footer of per-user totals, kept aligned through shared scroll listeners, column
 * widths and repaint listeners. The Action fields hold every menu command, and all of them share
 * the same state: model, currentFile, undoManager, preferences and the current tables. currentFile
 * being null means no file is open. setEnabledFileActions switches the file-dependent commands on
 * or off whenever that changes. Closing, opening over an open file, and exiting all ask whether to
 * save first.
 */
package org.obrania.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.undo.UndoManager;

import org.obrania.model.OrderItem;
import org.obrania.model.SmistamentoModel;
import org.obrania.model.SummaryBodyTableModel;
import org.obrania.model.SummaryFooterTableModel;
import org.obrania.model.SummaryHeaderTableModel;
import org.obrania.model.User;
import org.obrania.model.UserOrder;
import org.obrania.util.FileUtil;
import org.obrania.util.Preferences;

/**
 * Acts as both view and controller. Every anonymous Action reads the same mutable fields, and
 * openFile replaces those fields each time a file is loaded, so an action always works on the most
 * recently opened model and tables.
 */
public class Smistamento extends JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Base title. When a file is open, openFile and saveAsAction append " - " and the absolute
     * path; closeAction restores the bare title.
     */
    private static final String WINDOW_TITLE = "Gestione smistamento";

    /**
     * Shared by inputFileFilter, which shows only files with this suffix, and by saveAsAction,
     * which appends it when it is missing. The check uses endsWith, which is case-sensitive.
     */
    static final String FILE_EXTENSION = ".smj";
    /**
     * Custom decimal format for currency
     */
    private static final DecimalFormat currencyDecimalFormat = new DecimalFormat(
            "0.00 €");
    /**
     * Currently open file used for saving
     */
    private File currentFile = null;
    /**
     * Manager for undo/redo actions
     */
    private UndoManager undoManager = new UndoManager();

    // Application version

    private static final String applicationVersion = "2.1.3";
    /**
     * Shown only by versionAction, together with applicationVersion.
     */
    private static final String applicationReleaseDate = "30/11/2023";

    // Actions and listeners

    /**
     * Input file filter
     */
    private FileFilter inputFileFilter = new FileFilter() {
        @Override
        public String getDescription() {
            return "File ordine per smistamento G.A.S.";
        }

        @Override
        public boolean accept(File f) {
            // Directories must be accepted, or the chooser could not be used to browse into
            // subfolders.
            if (f.isDirectory()) {
                return true;
            }

            // A file is accepted only when its suffix matches exactly; every other file is hidden
            // by this filter.
            if (f.getName().endsWith(FILE_EXTENSION)) {
                return true;
            }
            return false;
        }
    };
    /**
     * Action to open a file located on the filesystem
     */
    private Action fileOpenAction = new AbstractAction("Apri da file") {
        private static final long serialVersionUID = 0L;

        // currentFile is checked before and after calling closeAction, because closeAction sets it
        // to null only when the file was actually closed.
        public void actionPerformed(ActionEvent e) {
            // An open file is closed first, which asks whether to save it. If the user cancels
            // that prompt, or the save fails, the file stays open and nothing else is opened.
            if (currentFile != null) {
                closeAction.actionPerformed(e);
                if (currentFile != null) {
                    return;
                }
            }

            // Open input file
            JFileChooser fileChooser = createFileChooser(null);

            // Only APPROVE_OPTION continues. Cancel, closing the dialog or a chooser error all
            // take the else branch and only log a message.
            int returnVal = fileChooser.showOpenDialog(null);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    File file = fileChooser.getSelectedFile();

                    System.out.println("Opening: " + file.getName() + ".");

                    // If the backup copy or the parse throws, the catch below shows the error and
                    // model keeps its previous value. If a file was closed just above, the window
                    // then stays empty.
                    openFile(file);
                    // The directory is remembered only after a successful open, so the next
                    // chooser created by createFileChooser starts in this folder.
                    preferences.setLastOpenedDir(file.getParentFile());
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(self,
                            "Errore durante l'apertura del file: "
                                    + e1.getClass().getSimpleName() + " - "
                                    + e1.getMessage(), "Errore caricamento",
                            JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            } else {
                System.out.println("Open command cancelled by user.");
            }
        }
    };
    /**
     * Action to store the current file as a different file
     */
    private Action saveAsAction = new AbstractAction("Salva come...") {
        private static final long serialVersionUID = 0L;

        // The new name becomes currentFile only after the save succeeds. Later saves with
        // saveAction, closeAction, exit or upload then write to the new file.
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = createFileChooser("Salva");

            int returnVal = fileChooser.showOpenDialog(null);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();

                // Adds the suffix when the typed name lacks it. For example "/tmp/ordine" becomes
                // "/tmp/ordine.smj", while "/tmp/ordine.smj" is kept as it is.
                if (!file.getName().endsWith(FILE_EXTENSION)) {
                    file = new File(file.getAbsolutePath() + FILE_EXTENSION);
                }

                System.out.println("Saving: " + file.getName());

                try {
                    // The save comes first. If it throws, currentFile and the title are not
                    // touched, so the window still refers to the previous file.
                    model.saveOnFile(file);
                    currentFile = file;
                    self.setTitle(WINDOW_TITLE + " - "
                            + currentFile.getAbsolutePath());
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(self,
                            "Errore durante il salvataggio del file: "
                                    + e1.getClass().getSimpleName() + " - "
                                    + e1.getMessage(), "Errore salvataggio",
                            JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            } else {
                System.out.println("Save command cancelled by user.");
            }
        }
    };
    /**
     * Action to store the current file to the same file
     */
    private Action saveAction = new AbstractAction("Salva") {
        private static final long serialVersionUID = 0L;

        // Writes back to currentFile with no prompt. The action is enabled only while a file is
        // open, through setEnabledFileActions, so currentFile is set whenever it is reached from
        // the menu.
        public void actionPerformed(ActionEvent e) {
            try {
                model.saveOnFile(currentFile);
            } catch (Exception e1) {
                JOptionPane.showMessageDialog(self,
                        "Errore durante il salvataggio del file: "
                                + e1.getClass().getSimpleName() + " - "
                                + e1.getMessage(), "Errore salvataggio",
                        JOptionPane.ERROR_MESSAGE);
                e1.printStackTrace();
            }
        }
    };
    /**
     * Action to close currently open file
     */
    private Action closeAction = new AbstractAction("Chiudi") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent e) {

            // Returns YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION. The last two reach
            // the default branch and cancel the close.
            int result = JOptionPane.showConfirmDialog(null,
                    "Salvare il file prima di chiuderlo?", "Chiusura file",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            switch (result) {
            case JOptionPane.YES_OPTION:
                try {
                    model.saveOnFile(currentFile);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(self,
                            "Errore durante il salvataggio su file: "
                                    + e1.getClass().getSimpleName() + " - "
                                    + e1.getMessage(), "Errore salvataggio",
                            JOptionPane.ERROR_MESSAGE);
                    // Returning here skips the cleanup below, so the file stays open and callers
                    // such as fileOpenAction still see a non-null currentFile.
                    return;
                }
            // After a successful save YES falls through into NO and the file is closed; a failed
            // save shows the error and leaves the file open.
            case JOptionPane.NO_OPTION:
                break;
            default:
                return;
            }

            // Removes the split pane built by openFile. The model and table fields keep their
            // references but are no longer shown.
            getContentPane().removeAll();
            setTitle(WINDOW_TITLE);

            SwingUtilities.updateComponentTreeUI(self.getContentPane());
            // Setting currentFile to null is what fileOpenAction, downloadAction and exit test to
            // tell that the close really happened.
            currentFile = null;

            // Disables saving, merging, editing, undo/redo, upload and the column toggles until
            // another file is opened.
            setEnabledFileActions(false);
        }
    };
    /**
     * Action that allows to merge a loaded file and a new file
     */
    private Action mergeAction = new AbstractAction("Unisci") {
        private static final long serialVersionUID = 0L;

        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = createFileChooser("Scegli");

            int returnVal = fileChooser.showOpenDialog(null);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Records which step was running so the shared catch can name it. A failing save
                // reports "il salvataggio del file" and a failing merge reports "l'unione dei
                // file".
                String action = "";
                try {
                    File file = fileChooser.getSelectedFile();


                    int result = JOptionPane.showConfirmDialog(null,
                            "Alcuni dati verranno sovrascritti, salvare il file prima di continuare?",
                            "Unione file", JOptionPane.YES_NO_CANCEL_OPTION);
                    switch (result) {
                    // YES saves the current file and then falls through into NO. If the save
                    // throws, the catch reports it and the merge is not attempted.
                    case JOptionPane.YES_OPTION:
                        action = "il salvataggio del file";
                        model.saveOnFile(currentFile);
                    case JOptionPane.NO_OPTION:
                        break;
                    default:
                        // Cancel or closing the dialog aborts before anything is read from the
                        // chosen file.
                        return;
                    }

                    // This second confirmation is required. Answering anything but YES leaves the
                    // model untouched, even if the file was saved just above.
                    result = JOptionPane.showConfirmDialog(null,
                            "Proseguendo verranno importati dal file selezionato i valori dei soli prodotti segnati come completati. Continuare?",
                            "Unione file", JOptionPane.YES_NO_OPTION);

                    if (result == JOptionPane.YES_OPTION) {
                        System.out.println("Merging with: " + file.getName()
                                + ".");

                        action = "l'unione dei file";
                        // The chosen file is merged into the current model, which means the model
                        // is changed in place.
                        model.mergeFile(file);

                        ((SummaryBodyTableModel) summaryBodyTable.getModel()).fireTableStructureChanged();
                        ((SummaryFooterTableModel) footerTable.getModel()).fireTableStructureChanged();

                        // After the structure-change events rebuild the body and footer columns
                        // from the merged model, the whole content pane is refreshed.
                        SwingUtilities.updateComponentTreeUI(self.getContentPane());
                        // As with opening, the folder of the merged file becomes the next starting
                        // directory.
                        preferences.setLastOpenedDir(file.getParentFile());
                    }
                } catch (Exception e1) {
                    JOptionPane.showMessageDialog(self, "Errore durante "
                            + action + ": " + e1.getClass().getSimpleName()
                            + " - " + e1.getMessage(), "Errore caricamento",
                            JOptionPane.ERROR_MESSAGE);
                    e1.printStackTrace();
                }
            } else {
                System.out.println("Open command cancelled by user.");
            }
        }
    };
    /**
     * Action to exit the application
     */
    private Action exitAction = new AbstractAction("Esci") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent e) {
            // Shares exit() with the window-closing listener set up in the constructor, so both
            // paths ask the same questions.
            exit();
        }
    };
    /**
     * Action that shows application version
     */
    private Action versionAction = new AbstractAction("Versione") {
        private static final long serialVersionUID = 0L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Builds a two-line message from applicationVersion and applicationReleaseDate.
            JOptionPane.showMessageDialog(self, "Versione: "
                    + applicationVersion + "\nRilasciata il: "
                    + applicationReleaseDate, "Versione",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    };
    /**
     * Action that implements undo function
     */
    private Action undoAction = new AbstractAction(
            undoManager.getUndoPresentationName()) {
        // The name is read from undoManager when the field is initialised, which works because
        // undoManager is declared and initialised earlier in the class.
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event) {
            // Guards the call, since UndoManager.undo throws CannotUndoException when there is
            // nothing left to undo.
            if (undoManager.canUndo()) {
                undoManager.undo();
            }
            System.out.println("CanUndo:" + undoManager.canUndo()
                    + " - CanRedo:" + undoManager.canRedo());
            // Both actions are re-enabled from the manager after every step. For example, after
            // undoing the only edit, undo becomes disabled and redo becomes enabled.
            undoAction.setEnabled(undoManager.canUndo());
            redoAction.setEnabled(undoManager.canRedo());
        }
    };
    /**
     * Action that implements redo function
     */
    private Action redoAction = new AbstractAction(
            undoManager.getRedoPresentationName()) {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event) {
            // Mirrors undoAction. redo throws CannotRedoException when there is nothing to redo,
            // hence the canRedo check.
            if (undoManager.canRedo()) {
                undoManager.redo();
            }
            System.out.println("CanUndo:" + undoManager.canUndo()
                    + " - CanRedo:" + undoManager.canRedo());
            // Same refresh as in undoAction, so each menu item reflects what the manager can do
            // after this step.
            undoAction.setEnabled(undoManager.canUndo());
            redoAction.setEnabled(undoManager.canRedo());
        }
    };
    /**
     * Action that toggles if the user of the selected column is completed
     */
    private Action completeUserAction = new AbstractAction("Utente completato") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event) {
            // getSelectedColumn returns -1 when no column is selected, and then nothing happens.
            // Otherwise the column index is used directly as the user-order index, the same
            // mapping openFile uses for the tooltips.
            int selectedColumn = summaryBodyTable.getSelectedColumn();

            if (selectedColumn > -1) {
                UserOrder order = model.getUserOrder(selectedColumn);

                // Toggles the user's completed state, so running the command twice restores the
                // original value.
                order.setFinished(!order.isFinished());

                ((AbstractTableModel) footerTable.getModel()).fireTableCellUpdated(
                        0, selectedColumn);
                ((AbstractTableModel) summaryBodyTable.getModel()).fireTableDataChanged();
                // Repaints the column header as well, because its renderer reads the model rather
                // than the table data, and the data-change event alone would not redraw it.
                summaryBodyTable.getTableHeader().repaint();
            }
        }
    };
    /**
     * Action that adds a user to this order
     */
    private Action addNewUserAction = new AbstractAction("Aggiungi utente") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent e) {
            // The dialog is modal, so setVisible(true) at the end blocks until "Aggiungi" or
            // "Annulla" hides it.
            final JDialog newUserDialog = new JDialog(self,
                    "Inserisci nuovo utente", true);
            newUserDialog.setLayout(new BorderLayout(2, 2));

            JLabel label = new JLabel("Utente:");
            newUserDialog.add(label, BorderLayout.WEST);

            // Works out which users still lack an order: all user-map keys minus the ids in
            // getUsersWithOrder. For example, keys {a, b, c} minus {b} leave a and c.
            List<String> usersWithoutOrderList = new ArrayList<String>(model.getUsersMap().keySet());
            usersWithoutOrderList.removeAll(model.getUsersWithOrder());

            Vector<User> usersWithoutOrderVector = new Vector<User>();
            for (String user : usersWithoutOrderList) {
                usersWithoutOrderVector.add(model.getUsersMap().get(user));
            }
            // Relies on User being Comparable, so the combo lists users in that natural order.
            Collections.sort(usersWithoutOrderVector);

            @SuppressWarnings({ "rawtypes", "unchecked" })
            final JComboBox usersList = new JComboBox<>(
                    usersWithoutOrderVector);
            // The renderer shows the user's name instead of the default toString of the User
            // object.
            usersList.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @SuppressWarnings("rawtypes")
                @Override
                public Component getListCellRendererComponent(JList list,
                        Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    JLabel c = (JLabel) super.getListCellRendererComponent(
                            list, value, index, isSelected, cellHasFocus);
                    // The cast assumes every combo entry is a User. If there are no users without
                    // an order, the combo is empty and value is null; the label is then left empty.
                    User user = (User) value;

                    if (user != null) {
                        c.setText(user.getName());
                    }

                    return c;
                }
            });

            newUserDialog.add(usersList, BorderLayout.CENTER);

            JPanel buttonsPanel = new JPanel(new BorderLayout(2, 2));

            JButton ok = new JButton(new AbstractAction("Aggiungi") {
                private static final long serialVersionUID = 0L;

                public void actionPerformed(ActionEvent e) {
                    // If the combo is empty, selectedItem is null and there is no user to add.
                    User selectedUser = (User) usersList.getSelectedItem();
                    if (selectedUser == null) {
                        return;
                    }
                    // The id is recorded as soon as the order is added, so this user is not
                    // offered again the next time the dialog opens.
                    model.addUserOrder(new UserOrder(selectedUser));
                    model.getUsersWithOrder().add(selectedUser.getId());

                    ((SummaryBodyTableModel) summaryBodyTable.getModel()).fireTableStructureChanged();
                    ((SummaryFooterTableModel) footerTable.getModel()).fireTableStructureChanged();
                    // Hiding the modal dialog returns control to the setVisible(true) call at the
                    // end of addNewUserAction.
                    newUserDialog.setVisible(false);
                }
            });
            buttonsPanel.add(ok, BorderLayout.WEST);

            JButton cancel = new JButton(new AbstractAction("Annulla") {
                private static final long serialVersionUID = 0L;

                public void actionPerformed(ActionEvent e) {
                    newUserDialog.setVisible(false);
                }
            });
            buttonsPanel.add(cancel, BorderLayout.EAST);

            newUserDialog.add(buttonsPanel, BorderLayout.SOUTH);

            // pack sizes the dialog to its label, combo and buttons before it is shown.
            newUserDialog.pack();

            newUserDialog.setVisible(true);
        }

    };
    /**
     * Action that toggles when an item is completed
     */
    private Action completeItemAction = new AbstractAction("Prodotto completato") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event) {
            // The selected row index is used directly as the order-item index. A result of -1
            // means no row is selected, and then nothing happens.
            int selectedRow = summaryBodyTable.getSelectedRow();

            if (selectedRow > -1) {
                OrderItem item = model.getOrderItem(selectedRow);

                // Toggles the item's completed state. Afterwards the body data, the footer
                // structure and the header are all refreshed, because each view shows completion
                // state.
                item.setFinished(!item.isFinished());

                ((AbstractTableModel) summaryBodyTable.getModel()).fireTableDataChanged();
                ((SummaryFooterTableModel) footerTable.getModel()).fireTableStructureChanged();
                summaryBodyTable.getTableHeader().repaint();
            }
        }
    };
    /**
     * Action that distributes item quantity for this order
     */
    private Action distributeQuantity = new AbstractAction("Distribuisci quantità") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event) {
            // The split itself is done by the body table model, which receives the selected row.
            // With no selected row the command does nothing.
            int selectedRow = summaryBodyTable.getSelectedRow();

            if (selectedRow > -1) {
                ((SummaryBodyTableModel) summaryBodyTable.getModel()).distributeItemQty(selectedRow);
            }
        }
    };

    /**
     * Action that toggles automatic quantity distribution on weight variation
     */
    private Action automaticallyDistributeQuantity = new AbstractAction(
            "Distribuisci automaticamente quantità") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent event) {
            // The event source is the JCheckBoxMenuItem built in createMenu. Its selected state
            // has already flipped when the action runs, so the stored preference follows the tick
            // mark.
            JMenuItem checkboxMenuItem = (JMenuItem) event.getSource();

            preferences.setAutomaticallyDistributeQty(checkboxMenuItem.isSelected());
        }
    };
    /**
     * Action to open orders on GoGas system
     */
    private Action downloadAction = new AbstractAction("Apri da Go!Gas") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent e) {
            // As for "Apri da file", an open file is closed first, asking whether to save it.
            if (currentFile != null) {
                // Same close-then-check step as fileOpenAction. If the user cancels the save
                // prompt, no download dialog is shown.
                closeAction.actionPerformed(e);
                if (currentFile != null) {
                    return;
                }
            }
            // The dialog receives the frame and the shared preferences. Its order selection starts
            // only after any open file has been closed.
            DownloadDialog dialog = new DownloadDialog(self, preferences);
            dialog.showOrderSelection();
        }
    };
    /**
     * Action to send a modified order to GoGas system
     */
    private Action uploadAction = new AbstractAction("Invia a Go!Gas") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent e) {
            try {
                final int confirmed = JOptionPane.showConfirmDialog(self,
                        "Il file verrà salvato ed inviato a Go!Gas per l'aggiornamento delle quantità smistate. Continuare?",
                        "Invio a Go!Gas", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // Anything other than OK, including closing the dialog, cancels without saving or
                // sending.
                if (confirmed == JOptionPane.OK_OPTION) {
                    // Saves first so that the file handed to sendOrder contains the current edits.
                    // If the save throws, nothing is sent.
                    model.saveOnFile(currentFile);

                    DownloadDialog dialog = new DownloadDialog(self, preferences);
                    // Uses the model's order id. setEnabledFileActions enables this action only
                    // when that id is not null.
                    dialog.sendOrder(model.getIdDataOrdine(), currentFile);
                }
            } catch (Exception e1) {
                JOptionPane.showMessageDialog(self,
                        "Errore durante il salvataggio su file: "
                                + e1.getClass().getSimpleName() + " - "
                                + e1.getMessage(), "Errore salvataggio",
                        JOptionPane.ERROR_MESSAGE);
                e1.printStackTrace();
            }
        }
    };
    /**
     * Action to show connection settings page
     */
    private Action connectionSettingsAction = new AbstractAction(
            "Connessione a Go!Gas") {
        private static final long serialVersionUID = 0L;

        public void actionPerformed(ActionEvent e) {
            // The panel gets the shared preferences, so changes made there go into the same object
            // that exit() later saves.
            ConnectionPanel connectionPanel = new ConnectionPanel(preferences);
            connectionPanel.getConnectionParams(null, "Salva");
        }
    };

    /**
     * Rebuilt by openFile for every file and kept here so setEnabledFileActions can switch the
     * column toggles along with the other file actions.
     */
    private List<Action> columnActions = new ArrayList<Action>();
    /**
     * Created once in createMenu. Only the contents of the "Colonne" submenu change when a file is
     * opened.
     */
    private JMenuBar menuBar;

    // Components

    private PackableTable summaryBodyTable;
    /**
     * The left table of items, row-aligned with the body table by synchronised vertical
     * scrollbars. It is replaced on every openFile.
     */
    private PackableTable summaryLeftTable;
    /**
     * Recreated by openFile. The ShowColumnAction instances and the split pane are connected to it
     * there.
     */
    private SummaryHeaderTableModel headerTableModel;
    /**
     * One-row table of totals under the body. Its columns match the body columns one to one, and
     * the merge, add-user and completion actions refresh it.
     */
    private JTable footerTable;

    /**
     * Lets the anonymous Action classes pass the frame as a dialog parent, because inside them
     * "this" refers to the action, not the frame.
     */
    private JFrame self = this;

    /**
     * Kept as fields because the cut, copy and paste items have no Action of their own, so
     * setEnabledFileActions must enable them directly.
     */
    private JMenuItem viewColumnMenuItem,
                      copyMenuItem,
                      cutMenuItem,
                      pasteMenuItem;

    // Labels

    private JLabel totaleOrdinato,
                   totaleSmistato;

    private JSplitPane summarySplitPane;

    /**
     * Stays null until the first successful openFile and keeps the last model after closeAction.
     * Code that uses it must not run before a file is open.
     */
    private SmistamentoModel model;
    /**
     * Filled in by loadFromFile at the start of the constructor. createMenu and createFileChooser
     * read it afterwards.
     */
    private Preferences preferences = new Preferences();

    /**
     * The order of steps matters. Preferences are loaded before createMenu reads them, and
     * createMenu builds the menu items that openFile and setEnabledFileActions use. If loading
     * preferences or opening the argument file throws, the exception leaves the constructor before
     * the frame is made visible.
     */
    public Smistamento(String[] args) throws Exception {
        // Load preferences from file
        preferences.loadFromFile();

        // Create menu
        createMenu();

        // Set default values for main frame
        setTitle(WINDOW_TITLE);
        setSize(800, 600);
        // The window manager's close button does nothing on its own. The listener below routes it
        // through exit(), which can still be cancelled.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Add listeners
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });

        // Open file passed as a parameter
        if (args.length > 0) {
            // Only the first argument is used. It is opened before the frame is shown, so the
            // window appears with the file already loaded.
            openFile(new File(args[0]));
        }

        // Go!
        setVisible(true);
    }

    /**
     * Builds all menus once and wires every menu item to the shared Action fields, so enabling or
     * disabling an Action updates its menu item too.
     */
    private void createMenu() {
        menuBar = new JMenuBar();

        // menu File

        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        menu.getAccessibleContext().setAccessibleDescription("File");
        menuBar.add(menu);

        JMenuItem openMenuItem = new JMenuItem(fileOpenAction);
        // Ctrl+A triggers fileOpenAction. Each accelerator below goes through the item's Action,
        // so a disabled action ignores its shortcut as well.
        openMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_A,
                InputEvent.CTRL_MASK));
        openMenuItem.getAccessibleContext().setAccessibleDescription(
                "Apri un nuovo file");
        menu.add(openMenuItem);

        JMenuItem saveMenuItem = new JMenuItem(saveAction);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_S,
                InputEvent.CTRL_MASK));
        saveMenuItem.getAccessibleContext().setAccessibleDescription(
                "Salva file");
        menu.add(saveMenuItem);

        JMenuItem saveAsMenuItem = new JMenuItem(saveAsAction);
        saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_S,
                InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        saveAsMenuItem.getAccessibleContext().setAccessibleDescription(
                "Salva file come...");
        menu.add(saveAsMenuItem);

        JMenuItem closeMenuItem = new JMenuItem(closeAction);
        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_H,
                InputEvent.CTRL_MASK));
        closeMenuItem.getAccessibleContext().setAccessibleDescription(
                "Salva file come...");
        menu.add(closeMenuItem);

        menu.addSeparator();

        JMenuItem downloadMenuItem = new JMenuItem(downloadAction);
        downloadMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_R,
                InputEvent.CTRL_MASK));
        downloadMenuItem.getAccessibleContext().setAccessibleDescription(
                "Apri da Go!Gas");
        menu.add(downloadMenuItem);

        JMenuItem uploadMenuItem = new JMenuItem(uploadAction);
        uploadMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_R,
                InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        uploadMenuItem.getAccessibleContext().setAccessibleDescription(
                "Invia a Go!Gas");
        menu.add(uploadMenuItem);

        menu.addSeparator();

        JMenuItem mergeMenuItem = new JMenuItem(mergeAction);
        mergeMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_M,
                InputEvent.CTRL_MASK));
        mergeMenuItem.getAccessibleContext().setAccessibleDescription(
                "Unisci due file");
        menu.add(mergeMenuItem);

        menu.addSeparator();

        JMenuItem exitMenuItem = new JMenuItem(exitAction);
        exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_E,
                InputEvent.CTRL_MASK));
        exitMenuItem.getAccessibleContext().setAccessibleDescription(
                "Esci dall'applicazione");
        menu.add(exitMenuItem);

        // menu Modifica

        JMenu edit = new JMenu("Modifica");
        edit.setMnemonic(KeyEvent.VK_M);
        edit.getAccessibleContext().setAccessibleDescription("Modifica");
        menuBar.add(edit);

        JMenuItem addUserMenuItem = new JMenuItem(addNewUserAction);
        addUserMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_N,
                InputEvent.CTRL_MASK));
        addUserMenuItem.getAccessibleContext().setAccessibleDescription(
                "Aggiungi un nuovo utente");
        edit.add(addUserMenuItem);

        JMenuItem completeUserMenuItem = new JMenuItem(completeUserAction);
        completeUserMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_T,
                InputEvent.CTRL_MASK));
        completeUserMenuItem.getAccessibleContext().setAccessibleDescription(
                "Utente completato");
        edit.add(completeUserMenuItem);

        edit.addSeparator();

        JMenuItem completeItemMenuItem = new JMenuItem(completeItemAction);
        completeItemMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_P,
                InputEvent.CTRL_MASK));
        completeItemMenuItem.getAccessibleContext().setAccessibleDescription(
                "Prodotto completato");
        edit.add(completeItemMenuItem);

        edit.addSeparator();

        // Undo / redo
        undoManager.setLimit(200);
        // The undo limit of 200 set just above means that once more edits than that are recorded,
        // the oldest ones can no longer be undone.
        JMenuItem undoMenuItem = new JMenuItem(undoAction);
        undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Z,
                InputEvent.CTRL_MASK));
        undoMenuItem.getAccessibleContext().setAccessibleDescription(
                "Undo");
        edit.add(undoMenuItem);

        JMenuItem redoMenuItem = new JMenuItem(redoAction);
        redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Y,
                InputEvent.CTRL_MASK));
        redoMenuItem.getAccessibleContext().setAccessibleDescription(
                "Redo");
        edit.add(redoMenuItem);

        edit.addSeparator();

        // Cut, copy and paste are forwarded to the focused component's transfer actions

        TransferActionListener actionListener = new TransferActionListener();

        cutMenuItem = new JMenuItem("Cut");
        // The command string is the TransferHandler action name. These same names are the keys
        // that openFile puts into the body table's ActionMap.
        cutMenuItem.setActionCommand((String) TransferHandler.getCutAction().getValue(Action.NAME));
        cutMenuItem.addActionListener(actionListener);
        cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_X,
                InputEvent.CTRL_MASK));
        cutMenuItem.setMnemonic(KeyEvent.VK_T);
        edit.add(cutMenuItem);

        copyMenuItem = new JMenuItem("Copy");
        copyMenuItem.setActionCommand((String) TransferHandler.getCopyAction().getValue(Action.NAME));
        copyMenuItem.addActionListener(actionListener);
        copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_C,
                InputEvent.CTRL_MASK));
        copyMenuItem.setMnemonic(KeyEvent.VK_C);
        edit.add(copyMenuItem);

        pasteMenuItem = new JMenuItem("Paste");
        pasteMenuItem.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
        pasteMenuItem.addActionListener(actionListener);
        pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_V,
                InputEvent.CTRL_MASK));
        pasteMenuItem.setMnemonic(KeyEvent.VK_P);
        edit.add(pasteMenuItem);

        edit.addSeparator();

        JMenuItem distributeQuantityMenuItem = new JMenuItem(distributeQuantity);
        distributeQuantityMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_D,
                InputEvent.CTRL_MASK));
        distributeQuantityMenuItem.getAccessibleContext().setAccessibleDescription(
                "Distribuisci quantità");
        edit.add(distributeQuantityMenuItem);

        // A check-box item is needed because automaticallyDistributeQuantity casts its event
        // source and reads isSelected.
        JMenuItem automaticallyDistributeQuantityMenuItem = new JCheckBoxMenuItem(automaticallyDistributeQuantity);
        automaticallyDistributeQuantityMenuItem.getAccessibleContext().setAccessibleDescription(
                "Distribuisci automaticamente le quantità al variare del peso reale");
        // The tick mark starts from the saved preference, so the menu shows the setting loaded
        // from the preferences file.
        automaticallyDistributeQuantityMenuItem.setSelected(preferences.isAutomaticallyDistributeQty());
        edit.add(automaticallyDistributeQuantityMenuItem);

        // menu Visualizza

        JMenu view = new JMenu("Visualizza");
        view.setMnemonic(KeyEvent.VK_V);
        view.getAccessibleContext().setAccessibleDescription("Visualizza");
        menuBar.add(view);

        // Declared as a JMenuItem but created as a JMenu. It stays empty until openFile adds one
        // toggle per optional column.
        viewColumnMenuItem = new JMenu("Colonne");
        viewColumnMenuItem.getAccessibleContext().setAccessibleDescription(
                "Visualizza colonne");
        view.add(viewColumnMenuItem);

        // menu Impostazioni

        JMenu settings = new JMenu("Impostazioni");
        settings.setMnemonic(KeyEvent.VK_I);
        settings.getAccessibleContext().setAccessibleDescription(
                "Impostazioni");
        menuBar.add(settings);

        JMenuItem connectionSettingsMenuItem = new JMenuItem(connectionSettingsAction);
        connectionSettingsMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_G,
                InputEvent.CTRL_MASK));
        connectionSettingsMenuItem.getAccessibleContext().setAccessibleDescription(
                "Connessione a Go!Gas");
        settings.add(connectionSettingsMenuItem);

        // menu Help

        JMenu help = new JMenu("?");
        help.setMnemonic(KeyEvent.VK_H);
        help.getAccessibleContext().setAccessibleDescription("Aiuto");
        menuBar.add(help);

        JMenuItem versionMenuItem = new JMenuItem(versionAction);
        versionMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,
                0));
        versionMenuItem.getAccessibleContext().setAccessibleDescription(
                "Visualizza versione applicazione");
        help.add(versionMenuItem);

        // Must come after the cut, copy and paste items are created, because setEnabledFileActions
        // uses them directly. With no file open yet, every file-dependent command starts disabled.
        setEnabledFileActions(false);

        setJMenuBar(menuBar);
    }

    /**
     * Passing null keeps the chooser's default approve text. Every chooser shows only directories
     * and ".smj" files and starts in the last directory used, when one is known.
     */
    protected JFileChooser createFileChooser(String approveButtonText) {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(inputFileFilter);
        if (approveButtonText != null) {
            fileChooser.setApproveButtonText(approveButtonText);
        }
        // The remembered directory is set by the open and merge actions after they succeed.
        if (preferences.getLastOpenedDir() != null) {
            fileChooser.setCurrentDirectory(preferences.getLastOpenedDir());
        }

        return fileChooser;
    }

    /**
     * Enable or disable the actions that need an open file
     */
    protected void setEnabledFileActions(boolean enabled) {
        // Called with true at the end of openFile and with false by createMenu and closeAction.
        // The file-dependent state of all menus is decided here.
        saveAction.setEnabled(enabled);
        saveAsAction.setEnabled(enabled);
        closeAction.setEnabled(enabled);
        mergeAction.setEnabled(enabled);
        undoAction.setEnabled(enabled);
        redoAction.setEnabled(enabled);
        // Covers only the column actions of the current file, because openFile clears and refills
        // columnActions.
        for (Action columnAction : columnActions) {
            columnAction.setEnabled(enabled);
        }
        addNewUserAction.setEnabled(enabled);
        completeUserAction.setEnabled(enabled);
        completeItemAction.setEnabled(enabled);
        distributeQuantity.setEnabled(enabled);
        copyMenuItem.setEnabled(enabled);
        cutMenuItem.setEnabled(enabled);
        pasteMenuItem.setEnabled(enabled);
        // Upload needs more than an open file: the model must carry an order id. For example, a
        // file whose model has no id keeps "Invia" disabled while everything else is enabled.
        uploadAction.setEnabled(enabled && model != null && model.getIdDataOrdine() != null);
    }

    /**
     * Open a file to manage dispatch
     */
    protected void openFile(File inputFile) throws Exception {
        // A ".bak" copy is written on every open, overwriting any earlier backup; if the copy
        // throws, openFile fails before the model and the UI are replaced.
        FileUtil.copyFile(inputFile, new File(inputFile.getAbsolutePath() + ".bak"));
        // The model is replaced only after the backup copy succeeds. If parsing throws, the
        // previous model and view stay in place.
        model = SmistamentoModel.parseFile(inputFile);

        // A new header model is built from the new model and shares the preferences, which hold
        // which columns are visible.
        headerTableModel = new SummaryHeaderTableModel(model,
                preferences);

        // Clears the previous file's column toggles before the loop adds the new ones.
        viewColumnMenuItem.removeAll();
        columnActions.clear();

        // The first three entries of MENU_COLUMN_NAMES get no toggle. Entry i maps to optional
        // column i - 3 and to the Ctrl+digit key VK_0 + i - 2. For example, i = 3 gives column 0
        // on Ctrl+1, and i = 4 gives column 1 on Ctrl+2.
        for (int i = 3; i < SummaryHeaderTableModel.MENU_COLUMN_NAMES.length; i++) {
            Action columnAction = new ShowColumnAction(
                    SummaryHeaderTableModel.MENU_COLUMN_NAMES[i], i - 3,
                    headerTableModel, preferences);

            columnActions.add(columnAction);

            JMenuItem columnMenuItem = new JCheckBoxMenuItem(columnAction);
            columnMenuItem.setAccelerator(KeyStroke.getKeyStroke(
                    KeyEvent.VK_0 + i - 2, InputEvent.CTRL_MASK));
            // Each toggle starts from the visibility stored in preferences for its optional
            // column.
            columnMenuItem.setSelected(preferences.isColumnVisible(i - 3));
            viewColumnMenuItem.add(columnMenuItem);
        }

        summaryLeftTable = new PackableTable(headerTableModel, JTable.AUTO_RESIZE_NEXT_COLUMN, true);
        JScrollPane scrollPaneHeader = new JScrollPane(summaryLeftTable);
        // The left table never shows its own vertical scrollbar. It scrolls together with the body
        // through the mutual TableAdjustmentListener pair added further down.
        scrollPaneHeader.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        summaryLeftTable.setDefaultEditor(Object.class,
                new DefaultCellEditor(new OverwriteJTextField()));
        summaryLeftTable.addKeyListener(new DigitKeyListener());
        summaryLeftTable.setFillsViewportHeight(true);
        summaryLeftTable.getTableHeader().setReorderingAllowed(false);
        // Only one item row at a time can be selected in the left table.
        summaryLeftTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The header model receives the live column model of the left table.
        headerTableModel.setColumnModel(summaryLeftTable.getColumnModel());
        summaryLeftTable.pack();

        // Totals

        JLabel totale = new JLabel("TOTALE:    ");
        totale.setOpaque(true);
        totale.setBackground(Color.ORANGE);
        totale.setForeground(Color.DARK_GRAY);
        totale.setFont(totale.getFont().deriveFont(Font.BOLD));
        // The height of 34 matches the footer scroll pane height set further down, so the totals
        // strip lines up with the footer on the right.
        totale.setPreferredSize(new Dimension(
                (int) totale.getPreferredSize().getWidth(), 34));
        totale.setHorizontalAlignment(SwingConstants.RIGHT);
        totale.setVerticalAlignment(SwingConstants.TOP);

        // The text is computed once here. Later changes reach the labels through setTotalLabel on
        // the body and header models, which are wired further down.
        totaleOrdinato = new JLabel("Totale ordinato:           "
                + currencyDecimalFormat.format(model.getTotalOrdered()));
        totaleOrdinato.setOpaque(true);
        totaleOrdinato.setBackground(Color.ORANGE);
        totaleOrdinato.setForeground(Color.DARK_GRAY);
        totaleOrdinato.setFont(totale.getFont().deriveFont(Font.BOLD));
        totaleOrdinato.setVerticalAlignment(SwingConstants.TOP);

        totaleSmistato = new JLabel("Totale smistamento: "
                + currencyDecimalFormat.format(model.getTotalDispatched()));
        totaleSmistato.setOpaque(true);
        totaleSmistato.setBackground(Color.ORANGE);
        totaleSmistato.setForeground(Color.DARK_GRAY);
        totaleSmistato.setFont(totale.getFont().deriveFont(Font.BOLD));
        totaleSmistato.setVerticalAlignment(SwingConstants.TOP);

        JPanel leftSouthTotalsPane = new JPanel(new BorderLayout());
        leftSouthTotalsPane.setBackground(Color.ORANGE);
        leftSouthTotalsPane.setOpaque(true);
        leftSouthTotalsPane.add(totaleOrdinato, BorderLayout.NORTH);
        leftSouthTotalsPane.add(totaleSmistato, BorderLayout.SOUTH);

        JPanel leftSouthPane = new JPanel(new BorderLayout());
        leftSouthPane.setBackground(Color.ORANGE);
        leftSouthPane.setOpaque(true);
        leftSouthPane.add(totale, BorderLayout.CENTER);
        leftSouthPane.add(leftSouthTotalsPane, BorderLayout.WEST);

        JPanel leftPane = new JPanel(new BorderLayout());
        leftPane.setBackground(Color.ORANGE);
        leftPane.setOpaque(true);
        leftPane.add(scrollPaneHeader, BorderLayout.CENTER);
        leftPane.add(leftSouthPane, BorderLayout.SOUTH);

        // The edits of the file opened before do not apply to this one.
        undoManager.discardAllEdits();
        // The body model and the TableTransferHandler both get the same undoManager, so both cell
        // edits and transfers can be undone from the Edit menu.
        SummaryBodyTableModel summaryBodyTableModel = new SummaryBodyTableModel(model,
                undoManager);
        headerTableModel.setSummaryBodyTableModel(summaryBodyTableModel);
        summaryBodyTable = new PackableTable(summaryBodyTableModel,
                JTable.AUTO_RESIZE_NEXT_COLUMN, true);
        // Allows one contiguous block of cells to be selected, which is the range cut, copy and
        // paste act on.
        summaryBodyTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        summaryBodyTable.setDefaultRenderer(Object.class,
                new SummaryBodyTableCellRenderer(model));
        summaryBodyTable.pack();
        // The table is sized to its packed preferred size and laid out before auto-resize is
        // switched off. From then on, columns keep those widths instead of being squeezed into the
        // viewport.
        summaryBodyTable.setSize(summaryBodyTable.getPreferredSize());
        summaryBodyTable.doLayout();
        summaryBodyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        summaryBodyTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane bodyScrollPane = new JScrollPane(summaryBodyTable);
        // The body has no horizontal scrollbar of its own. The footer's scrollbar, which is always
        // visible, moves it through the listeners added further down.
        bodyScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        summaryBodyTable.setFillsViewportHeight(true);
        // beg drag
        ActionMap map = summaryBodyTable.getActionMap();
        map.put(TransferHandler.getCutAction().getValue(Action.NAME),
                TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME),
                TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME),
                TransferHandler.getPasteAction());

        TableTransferHandler tableTransferHandler = new TableTransferHandler(undoManager);
        summaryBodyTable.setTransferHandler(tableTransferHandler);
        // end drag
        String[] tooltips = new String[model.getUserOrderCount()];
        for (int i = 0; i < model.getUserOrderCount(); i++) {
            tooltips[i] = model.getUserOrder(i).getUser().toString();
        }
        summaryBodyTable.setTooltips(tooltips);
        summaryBodyTable.setDefaultEditor(Object.class,
                new DefaultCellEditor(new OverwriteJTextField()));
        summaryBodyTable.addKeyListener(new DigitKeyListener());

        // Gives the left table's header the same height as the body header, so the first data rows
        // of the two tables start at the same height.
        summaryLeftTable.getTableHeader().setPreferredSize(
                new Dimension((int) summaryLeftTable.getTableHeader()
                        .getPreferredSize().getWidth(),
                        (int) summaryBodyTable.getTableHeader()
                                .getPreferredSize().getHeight()));

        // The footer header is hidden and given zero height, so only the single totals row shows.
        // Its width is copied from the body so the columns line up before the loop below adjusts
        // them.
        footerTable = new JTable(new SummaryFooterTableModel(model));
        footerTable.getTableHeader().setVisible(false);
        footerTable.getTableHeader().setPreferredSize(new Dimension(-1, 0));
        footerTable.setSize(summaryBodyTable.getPreferredSize());
        footerTable.doLayout();
        footerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane footerScrollPane = new JScrollPane(footerTable);
        footerScrollPane.setPreferredSize(new Dimension(
                (int) footerScrollPane.getPreferredSize().getWidth(), 34));
        footerScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // The two horizontal scrollbars are linked in both directions, so moving either one moves
        // the other.
        footerScrollPane.getHorizontalScrollBar().addAdjustmentListener(
                new TableAdjustmentListener(
                        bodyScrollPane.getHorizontalScrollBar()));
        bodyScrollPane.getHorizontalScrollBar().addAdjustmentListener(
                new TableAdjustmentListener(
                        footerScrollPane.getHorizontalScrollBar()));

        JTableHeader summaryBodyTableHeader = summaryBodyTable.getTableHeader();
        // The same object both draws the body header and listens for mouse clicks on it. It gets
        // the footer model and the body table so it can work with both.
        SummaryBodyTableHeaderRenderer headerRenderer = new SummaryBodyTableHeaderRenderer(
                summaryBodyTableHeader.getDefaultRenderer(), model,
                (AbstractTableModel) footerTable.getModel(), summaryBodyTable);
        summaryBodyTableHeader.setDefaultRenderer(headerRenderer);
        summaryBodyTableHeader.addMouseListener(headerRenderer);

        JPanel rightPane = new JPanel(new BorderLayout());
        rightPane.add(bodyScrollPane, BorderLayout.CENTER);
        rightPane.add(footerScrollPane, BorderLayout.SOUTH);

        SummaryHeaderTableCellRenderer summaryHeaderCellRenderer = new SummaryHeaderTableCellRenderer(
                summaryBodyTable, model);
        summaryLeftTable.setDefaultRenderer(Object.class,
                summaryHeaderCellRenderer);
        summaryLeftTable.addMouseListener(summaryHeaderCellRenderer);

        footerTable.setDefaultRenderer(Object.class,
                new SummaryFooterTableCellRenderer(summaryBodyTable, model));

        bodyScrollPane.getVerticalScrollBar().addAdjustmentListener(
                new TableAdjustmentListener(
                        scrollPaneHeader.getVerticalScrollBar()));
        scrollPaneHeader.getVerticalScrollBar().addAdjustmentListener(
                new TableAdjustmentListener(
                        bodyScrollPane.getVerticalScrollBar()));

        // A single listener reacts both to body selection changes and to body column changes, and
        // repaints the body, footer and left table together.
        RepaintSelectionListener summaryTableSelectionListener = new RepaintSelectionListener(
                null,
                summaryBodyTable,
                footerTable,
                summaryLeftTable);
        summaryBodyTable.getSelectionModel().addListSelectionListener(
                summaryTableSelectionListener);
        summaryBodyTable.getColumnModel().addColumnModelListener(
                summaryTableSelectionListener);
        // The body columns are already packed; a column narrower than its member's total in the
        // footer is widened to fit it, and the footer takes their widths now
        for (int i = 0; i < footerTable.getColumnCount(); i++) {
            TableColumn bodyColumn = summaryBodyTable.getColumnModel().getColumn(i);
            int totalWidth = footerTable.prepareRenderer(footerTable.getCellRenderer(0, i), 0, i)
                    .getPreferredSize().width + footerTable.getIntercellSpacing().width;
            if (bodyColumn.getWidth() < totalWidth) {
                bodyColumn.setPreferredWidth(totalWidth);
                bodyColumn.setWidth(totalWidth);
            }
        }
        // The margin-changed event is sent by hand, so the listener copies the final body column
        // widths to the footer without waiting for a real column change.
        summaryTableSelectionListener.columnMarginChanged(new ChangeEvent(summaryBodyTable.getColumnModel()));
        summaryLeftTable
                .getSelectionModel()
                .addListSelectionListener(
                        new SummaryHeaderRepaintSelectionListener(
                                summaryBodyTable, summaryLeftTable));

        // From here on, the body model can refresh the left table and the footer after edits, and
        // update both total labels.
        summaryBodyTableModel.setExternalTableModel(
                headerTableModel,
                (AbstractTableModel) footerTable.getModel());
        summaryBodyTableModel.setTotalLabel(totaleSmistato);
        headerTableModel.setTotalLabel(totaleOrdinato);

        summarySplitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, leftPane, rightPane);
        summarySplitPane.setDividerSize(2);
        // The split starts with 450 px for the left side. The divider listener receives the left
        // table so it can react when the divider moves.
        summarySplitPane.setDividerLocation(450);
        summarySplitPane.setContinuousLayout(true);
        summarySplitPane.addPropertyChangeListener(new SplitDividerListener(
                summaryLeftTable));

        // Removing the old content first makes sure that only this file's split pane is shown,
        // even when opening over an existing view.
        self.getContentPane().removeAll();
        self.getContentPane().add(summarySplitPane);
        headerTableModel.setSplitPane(summarySplitPane);

        // currentFile is set only after the whole view is built, so any exception earlier in
        // openFile leaves the previous file name, title and action states unchanged.
        currentFile = inputFile;
        self.setTitle(WINDOW_TITLE + " - " + currentFile.getAbsolutePath());
        setEnabledFileActions(true);

        // The content pane is refreshed so the newly added components take on the current look and
        // feel and are laid out.
        SwingUtilities.updateComponentTreeUI(self.getContentPane());
    }

    /**
     * Preferences are saved as soon as the first question is confirmed, even if the user later
     * cancels the save prompt. With no file open, the application exits right away without a
     * second question.
     */
    private void exit() {
        if (JOptionPane.showConfirmDialog(null,
                "Uscire dall'applicazione?", "Uscita",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        preferences.save();
        if (currentFile == null) {
            System.exit(0);
        }
        // Cancel or closing this dialog reaches the default branch and keeps the application
        // running, with preferences already saved.
        int result = JOptionPane.showConfirmDialog(self,
                "Salvare prima di uscire dall'applicazione?", "Attenzione",
                JOptionPane.YES_NO_CANCEL_OPTION);
        switch (result) {
        case JOptionPane.YES_OPTION:
            try {
                model.saveOnFile(currentFile);
            } catch (Exception e1) {
                e1.printStackTrace();
                JOptionPane.showMessageDialog(self,
                        "Errore durante il salvataggio su file: "
                                + e1.getClass().getSimpleName() + " - "
                                + e1.getMessage(), "Errore salvataggio",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        // After a successful save YES falls through and exits; a failed save shows the error and
        // the application stays open.
        case JOptionPane.NO_OPTION:
            break;
        default:
            return;
        }
        System.exit(0);
    }

    /**
     * Tries to install a specific look and feel by class name. Any failure is ignored and the
     * default one stays in use. Exceptions from the constructor propagate out of main.
     */
    public static void main(String[] args) throws Exception {
        try {
            UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
        } catch (Exception e) {
            // Keep the default look and feel
        }
        new Smistamento(args);
    }
}
