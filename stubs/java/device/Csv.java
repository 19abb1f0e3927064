// Device stand-in: reads the small CSV files a user writes for the call log and contacts stand-ins.
// Lines starting with '#' and blank lines are skipped, and so is the header line; fields are split on commas
// (no quoting) and trimmed; missing trailing fields are empty.
package device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Csv {
    private Csv() {
    }

    /** The data rows of csv, each with width fields; a row whose first field is header is the header line. */
    static List<String[]> rows(String csv, String header, int width) {
        List<String[]> rows = new ArrayList<>();
        for (String line : csv == null ? new String[0] : csv.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            String[] fields = Arrays.copyOf(trimmed.split(",", -1), width);
            for (int i = 0; i < width; i++) {
                fields[i] = fields[i] == null ? "" : fields[i].trim();
            }
            if (!fields[0].equalsIgnoreCase(header)) {
                rows.add(fields);
            }
        }
        return rows;
    }
}
