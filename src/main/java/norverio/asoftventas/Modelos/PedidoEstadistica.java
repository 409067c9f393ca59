/*
 * Carries two order counts, sent and still to send, both starting at 0 and set by the caller.
 */
package norverio.asoftventas.Modelos;

public class PedidoEstadistica {
    int enviados = 0;
    int porenviar = 0;

    public PedidoEstadistica() {

    }

    public void setEnviados(int enviados) {
        this.enviados = enviados;
    }

    public void setPorenviar(int porenviar) {
        this.porenviar = porenviar;
    }

    public int getEnviados() {
        return enviados;
    }

    public int getPorenviar() {
        return porenviar;
    }
}
