package app.melbetra.channel;

/**
 * Maps a numeric install result to a status string and reports it for the session.
 */
public final class StatusRunnable implements Runnable {
    public final int statusCode;
    public final int sessionId;
    public final String message;
    public final String packageName;

    public StatusRunnable(int statusCode, int sessionId, String message, String packageName) {
        this.statusCode = statusCode;
        this.sessionId = sessionId;
        this.message = message;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        String status;
        switch (this.statusCode) {
            case 0:
                status = "success";
                break;
            // Code 1 and any unlisted code, such as -1 or 8, are reported as "failure".
            case 1:
            default:
                status = "failure";
                break;
            case 2:
                status = "blocked";
                break;
            case 3:
                status = "cancelled";
                break;
            case 4:
                status = "invalid";
                break;
            case 5:
                status = "conflict";
                break;
            case 6:
                status = "storage";
                break;
            case 7:
                status = "incompatible";
                break;
        }
        InstallerBridge.reportStatus(this.sessionId, status, this.message, this.packageName);
    }
}
