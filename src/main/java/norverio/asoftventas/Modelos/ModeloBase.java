package norverio.asoftventas.Modelos;

import android.content.Context;
import android.database.Cursor;

import norverio.asoftventas.interfaces.BaseModel;

import org.json.JSONObject;

/**
 * Base for the models. Both columnIndex overloads return -1 for a null cursor and otherwise return
 * the cursor's own lookup, which is also -1 for an unknown name.
 */
public class ModeloBase implements BaseModel {
    protected Cursor fila;
    protected Context context;

    public int columnIndex(String columna) {
        if(fila == null){
            return -1;
        }
        return fila.getColumnIndex(columna);
    }

    public int columnIndex(Cursor c, String columna) {
        if(c == null){
            return -1;
        }
        return c.getColumnIndex(columna);
    }
    public int c(Cursor c, String columna) { return columnIndex(c, columna); }

    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Subclasses that need JSON override this. The base version returns null.
     */
    @Override
    public JSONObject toJSON() {
        return null;
    }
}
