// Stand-in for Google Play services' PendingResult: a result computed once its client is
// connected and handed to the callback on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {

    private final GoogleApiClient cliente;

    protected PendingResult(GoogleApiClient cliente) {
        this.cliente = cliente;
    }

    /** Works the result out from the device's state at the time it is delivered. */
    protected abstract R calcular();

    public void setResultCallback(final ResultCallback<? super R> callback) {
        cliente.cuandoConectado(new Runnable() {
            @Override
            public void run() {
                callback.onResult(calcular());
            }
        });
    }
}
