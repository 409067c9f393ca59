package norverio.asoftventas.interfaces;

/**
 * Publicar progreso en DialogProgress.
 */
public interface PublisProgress {
    /**
     * Receives each progress text to show in the progress dialog.
     */
    void OnpublishProgress(String mensaje);
}
