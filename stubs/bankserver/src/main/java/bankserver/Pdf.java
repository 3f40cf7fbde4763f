/*
 * The account statement that the bank server's stand-in serves as /download/statement.pdf (the app's
 * showPDF downloads it): a one-page PDF written from the customer's state, in plain ASCII text.
 */
package bankserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Pdf {
    static byte[] statement(Bank bank, String customer) {
        String[] lines = {"Account statement", "Customer: " + bank.get(customer, "userId"),
                "Card: " + Bank.mask(bank.get(customer, "account")), "Last login: " + bank.get(customer, "lastLogin"),
                "Device bound: " + (bank.get(customer, "device").isEmpty() ? "no" : "yes"),
                "Issued: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())};
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") Tj 0 -22 Td");
        }
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
