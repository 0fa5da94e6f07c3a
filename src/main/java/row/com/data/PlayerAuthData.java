/*
 * Holds one player's password hash and IP, the IP kept AES-encrypted; the empty constructor and
 * setters let Gson fill it on load.
 */
package row.com.data;

import row.com.security.EncryptionManager;

public class PlayerAuthData {
    private String passwordHash;
    private String encryptedIp;

    public PlayerAuthData() {
    }

    /**
     * The IP is encrypted here, so getEncryptedIp returns encrypted text and setEncryptedIp takes
     * it already encrypted.
     */
    public PlayerAuthData(String passwordHash, String ip) throws Exception {
        this.passwordHash = passwordHash;
        this.encryptedIp = EncryptionManager.encryptAES(ip);
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getEncryptedIp() {
        return encryptedIp;
    }

    public void setEncryptedIp(String encryptedIp) {
        this.encryptedIp = encryptedIp;
    }
}
