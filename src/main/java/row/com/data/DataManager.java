/*
 * Stores each player's auth record as one file per UUID under config/safelogin/players. Saving
 * runs Gson to get pretty-printed JSON, encrypts that text with EncryptionManager.encryptAES and
 * writes it as <uuid>.dat; loading reads, decrypts and parses in reverse order. A missing file and
 * a failed read, decrypt or parse both come back from loading as null, so callers cannot tell them
 * apart.
 */
package row.com.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import row.com.security.EncryptionManager;

public class DataManager {
    private static final Path DATA_DIR = Paths.get("config", "safelogin", "players");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void savePlayerData(UUID uuid, PlayerAuthData data) {
        try {
            // The directory tree is created on the first save, so a fresh server needs no setup.
            if (!Files.exists(DATA_DIR)) {
                Files.createDirectories(DATA_DIR);
            }
            String json = GSON.toJson(data);
            String encrypted = EncryptionManager.encryptAES(json);
            // writeString replaces any earlier file for this UUID.
            Files.writeString(DATA_DIR.resolve(uuid.toString() + ".dat"), encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers change the session only after a save that worked, so a failure reaches them.
            throw new IllegalStateException("Could not save player data", e);
        }
    }

    public static PlayerAuthData loadPlayerData(UUID uuid) {
        Path file = DATA_DIR.resolve(uuid.toString() + ".dat");
        // Null here is read by onJoin as not registered.
        if (!Files.exists(file))
            return null;
        try {
            String encrypted = Files.readString(file);
            String json = EncryptionManager.decryptAES(encrypted);
            return GSON.fromJson(json, PlayerAuthData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deletePlayerData(UUID uuid) {
        try {
            // A missing file is not an error; other failures are printed and not passed on.
            Files.deleteIfExists(DATA_DIR.resolve(uuid.toString() + ".dat"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
