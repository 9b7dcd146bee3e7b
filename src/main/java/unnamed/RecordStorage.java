/*
 * Saves one game in a record store with four records: 1 is the saved flag, 2 is my turn, 3 is the
 * player number and 4 is the grid flattened by column. saveState writes the three data records
 * before setting the flag. The store is opened at construction, and if it is missing it is created
 * with four one-byte records so ids 1–4 exist. Store errors are printed and the operation carries
 * on.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {

    /**
     * RecordStorage provides simple persistent data store for the game board.
     *
     * Record 1 holds the saved marker, record 2 whether it is my turn, record 3 my player number
     * and record 4 the grid cells.
     */

    // My turn, player number and grid cells as read back from the store
    private byte[] buffer;

    // Buffer to store cell values
    private byte[] cells;

    private int width;
    private int height;
    private String storeName;
    private RecordStore store;

    public RecordStorage(int width, int height, String storeName) {
        this.width = width;
        this.height = height;
        this.storeName = storeName;

        // The buffer is laid out as the turn byte, the player byte and then width*height cells,
        // which is what readBuffer fills and toGrid expects.
        cells = new byte[width * height];
        buffer = new byte[width * height + 2];

        openStore();
    }

    public final void saveState(boolean myTurn, int player, byte[][] grid) {
        writeMyTurn(myTurn);
        writePlayer(player);
        writeGrid(grid);
        markSaved();
    }

    public final void clearSaved() {
        writeRecord(1, new byte[]{0});
    }

    public final boolean isEmpty() {
        try {
            byte state = store.getRecord(1)[0];
            // Only a flag byte of 0 counts as empty; if the read fails the method returns false.
            if (state == 0) {
                return true;
            }
            return false;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * Reads the my-turn, player and grid records into one buffer.
     *
     * @return
     */
    public final byte[] readBuffer() {
        try {
            // Each record is copied into the shared buffer at its offset (record 2 at 0, record 3
            // at 1, record 4 at 2); the buffer is reused, so bytes that a shorter record does not
            // overwrite keep their earlier values.
            store.getRecord(2, buffer, 0);
            store.getRecord(3, buffer, 1);
            store.getRecord(4, buffer, 2);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public final boolean readMyTurn() {
        byte[] aux = new byte[]{
                0,
        };
        try {
            store.getRecord(2, aux, 0);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Any byte other than 1 counts as not my turn, including the 0 left in place when the read
        // fails.
        if (aux[0] == 1) {
            return true;
        }
        return false;
    }

    public final int readPlayer() {
        byte[] aux = new byte[]{
                0,
        };
        try {
            store.getRecord(3, aux, 0);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return aux[0];
    }

    /**
     * Loads state of grid from the store.
     *
     *
     * @return
     */
    public final byte[][] loadGrid() {
        return toGrid(readBuffer(), 0);
    }

    public final byte[][] toGrid(byte[] buffer, int index) {
        byte[][] cell = new byte[width][height];
        // Cells start at 2 + index and are unpacked by column, matching writeGrid's x*height + y.
        // Example with width 3 and height 2: i = 5 gives rest 3, which is cell[1][1].
        for (int i = 2 + index; i < buffer.length; i++) {
            int rest = i - 2 - index;
            cell[rest / height][rest % height] = buffer[i];
        }
        return cell;
    }

    private void markSaved() {
        writeRecord(1, new byte[]{1});
    }

    private void openStore() {
        try {
            // Opening with false throws when the store is missing, and that path creates it.
            store = RecordStore.openRecordStore(storeName, false);
        } catch (RecordStoreException ee) {
            createStore();
        }
    }

    private void createStore() {
        try {
            byte[] empty = new byte[]{ 0};
            store = RecordStore.openRecordStore(storeName, true);
            // Four placeholder records make ids 1–4 valid for the later setRecord calls, since
            // record store ids start at 1.
            for (int i = 0; i < 4; i++) {
                store.addRecord(empty, 0, empty.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private void writeGrid(byte[][] grid) {
        int x = 0;
        while (x < width) {
            int y = 0;
            while (y < height) {
                cells[x * height + y] = grid[x][y];
                y++;
            }
            x++;
        }
        writeRecord(4, cells);
    }

    private void writeMyTurn(boolean myTurn) {
        writeRecord(2, new byte[]{(byte) (myTurn ? 1 : 0)});
    }

    private void writePlayer(int player) {
        writeRecord(3, new byte[]{(byte) player});
    }

    private void writeRecord(int index, byte[] data) {
        try {
            store.setRecord(index, data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
