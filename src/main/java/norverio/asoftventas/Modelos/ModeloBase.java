/*
 * Base for the table models: it carries an optional cursor and context, resolves column indexes by
 * name, and offers an update by id with an optional extra filter.
 */
package norverio.asoftventas.Modelos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import norverio.asoftventas.interfaces.BaseModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

public class ModeloBase implements BaseModel {
    protected Cursor fila;
    protected Context context;

    /**
     * Returns -1 when no cursor is set, and a set cursor also answers -1 for a column it lacks.
     */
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

    /**
     * Updates the row of tabla with this id that also meets filter, when one is given; the id and
     * filterArg go as selection args.
     */
    protected static int updatePorId(SQLiteDatabase db, String tabla, ContentValues values, int id, String filter, String[] filterArg) {
        // Example: id 7, filter "estado = ?" and filterArg {"1"} give "id = ? AND estado = ?" with
        // args {"7", "1"}. filterArg is ignored when filter is empty.
        String where = "id = ?";
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(id));

        if (!TextUtils.isEmpty(filter)) {
            where = where + " AND " + filter;
            if (filterArg != null) {
                args.addAll(Arrays.asList(filterArg));
            }
        }
        return db.update(tabla, values, where, args.toArray(new String[args.size()]));
    }

    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    @Override
    public JSONObject toJSON() {
        return null;
    }
}
