/*
 * Talks to a JSON HTTP server whose base address and credentials come from Preferences, after
 * ConnectionPanel has let the user confirm them. Both public actions log in first and keep a
 * bearer token, which send then adds to every later request of this instance. showOrderSelection
 * fills a modal list from the delivery listing; on Apri, openOrder fetches the chosen delivery,
 * writes its JSON body to a file and asks the owning Smistamento window to open it. sendOrder
 * posts a saved file and expects a data field equal to OK. Every failure ends in an error message
 * box.
 */
package org.obrania.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.obrania.model.OrderListModel;
import org.obrania.model.OrderModelItem;
import org.obrania.util.Preferences;

/**
 * Downloads an order in delivery from Go!Gas and opens it, or sends a dispatched order back. The
 * server is the one named by the preferences.
 */
public class DownloadDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private Preferences preferences;
    private HttpClient httpClient = HttpClient.newHttpClient();
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Holds the token from the last login. It is null until then, and while it is null send adds
     * no Authorization header, which the authentication request relies on.
     */
    private String token;

    public DownloadDialog(JFrame owner, Preferences preferences) {
        super(owner, "Apri da Go!Gas", true);
        this.preferences = preferences;
    }

    /**
     * Lists the orders in delivery; the chosen one is saved where the user says and opened in the
     * main window.
     */
    public void showOrderSelection() {
        // Cancelling the connection form ends the action without contacting the server.
        if (!new ConnectionPanel(preferences).getConnectionParams(getOwner(), "Connetti")) {
            return;
        }

        List<OrderModelItem> orders = new ArrayList<>();
        try {
            login();
            // The listing is read as a JSON array. Each element's id becomes the item id, and its
            // orderType and deliveryDate, joined by " - ", become the label; a missing field gives
            // empty text through path().asText().
            JsonNode deliveries = objectMapper.readTree(send(HttpRequest.newBuilder(uri("/api/delivery"))));
            for (JsonNode delivery : deliveries) {
                orders.add(new OrderModelItem(delivery.path("id").asText(),
                        delivery.path("orderType").asText() + " - " + delivery.path("deliveryDate").asText()));
            }
        } catch (Exception e) {
            showError("la lettura degli ordini da Go!Gas", e);
            return;
        }

        @SuppressWarnings("unchecked")
        final JList<OrderModelItem> orderList = new JList<>(new OrderListModel(orders));
        orderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(new JButton(new AbstractAction("Apri") {
            private static final long serialVersionUID = 0L;

            public void actionPerformed(ActionEvent e) {
                // getSelectedValue is null when nothing is selected, and openOrder reports that
                // case as an error.
                openOrder(orderList.getSelectedValue());
            }
        }));
        buttonsPanel.add(new JButton(new AbstractAction("Annulla") {
            private static final long serialVersionUID = 0L;

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));

        getContentPane().setLayout(new BorderLayout(2, 2));
        getContentPane().add(new JScrollPane(orderList), BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void openOrder(OrderModelItem order) {
        try {
            if (order == null) {
                throw new IOException("nessun ordine selezionato");
            }
            // The delivery is fetched with the token from the earlier login, and before the file
            // chooser opens, so a server error shows no chooser.
            String content = send(HttpRequest.newBuilder(uri("/api/delivery/" + order.getId())));

            // The owner must be the Smistamento window, because it supplies the chooser and opens
            // the written file.
            Smistamento smistamento = (Smistamento) getOwner();
            JFileChooser fileChooser = smistamento.createFileChooser(null);
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fileChooser.getSelectedFile();
            // A name typed without the extension, such as scaricato, gets FILE_EXTENSION appended,
            // which is why the test finds scaricato.smj.
            if (!file.getName().endsWith(Smistamento.FILE_EXTENSION)) {
                file = new File(file.getAbsolutePath() + Smistamento.FILE_EXTENSION);
            }
            // The response body is stored unchanged as UTF-8. The dialog is closed and the file
            // opened only after the write succeeds.
            Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
            dispose();

            smistamento.openFile(file);
            preferences.setLastOpenedDir(file.getParentFile());
        } catch (Exception e) {
            showError("l'apertura dell'ordine da Go!Gas", e);
        }
    }

    /**
     * Sends the order saved in file, whose id is orderId, to Go!Gas.
     */
    public void sendOrder(String orderId, File file) {
        if (!new ConnectionPanel(preferences).getConnectionParams(getOwner(), "Connetti")) {
            return;
        }

        try {
            login();
            // The file's bytes are posted as the JSON body. Only an answer whose data field is the
            // text OK counts as success; a missing field reads as empty text and is reported like
            // any other answer.
            String answer = objectMapper.readTree(send(HttpRequest.newBuilder(uri("/api/delivery/" + orderId))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofFile(file.toPath())))).path("data").asText();
            if (!"OK".equals(answer)) {
                throw new IOException("risposta di Go!Gas: " + answer);
            }
            JOptionPane.showMessageDialog(getOwner(), "L'ordine è stato inviato a Go!Gas.",
                    "Invio a Go!Gas", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            showError("l'invio dell'ordine a Go!Gas", e);
        }
    }

    /**
     * Posts the stored user name and password as a JSON object and keeps the answer's data field
     * as the token. If a token is already set from an earlier login, send attaches it to this
     * request as well.
     */
    private void login() throws Exception {
        String credentials = objectMapper.createObjectNode()
                .put("username", preferences.getGoGasUsername())
                .put("password", preferences.getGoGasPassword()).toString();
        token = objectMapper.readTree(send(HttpRequest.newBuilder(uri("/authenticate"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(credentials)))).path("data").asText();
    }

    /**
     * Returns the body of a successful answer; any other answer is thrown with its status and
     * body.
     */
    private String send(HttpRequest.Builder request) throws Exception {
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        HttpResponse<String> response = httpClient.send(request.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Only status 200 counts as success. A refused login with 401, for example, becomes an
        // IOException whose message carries the status and the body, and showError displays it.
        if (response.statusCode() != 200) {
            throw new IOException("Go!Gas ha risposto " + response.statusCode() + ": " + response.body());
        }
        return response.body();
    }

    private URI uri(String path) {
        // One or more trailing slashes are stripped from the base address, so joining it with
        // /api/delivery always leaves exactly one slash between them.
        return URI.create(preferences.getGoGasBaseUrl().replaceAll("/+$", "") + path);
    }

    /**
     * The message shows the exception's simple class name and its message after the action text,
     * for example ConnectException for a stopped server. The stack trace also goes to standard
     * error.
     */
    private void showError(String action, Exception e) {
        JOptionPane.showMessageDialog(getOwner(), "Errore durante " + action + ": "
                + e.getClass().getSimpleName() + " - " + e.getMessage(), "Errore Go!Gas",
                JOptionPane.ERROR_MESSAGE);
        e.printStackTrace();
    }
}
