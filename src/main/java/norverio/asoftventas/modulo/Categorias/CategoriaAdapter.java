/*
 * Binds category rows from a cursor to list rows showing an id, a name and an image. A row layout
 * is inflated once per new view. Each time a row is bound, a Categoria is built from the cursor,
 * its text fields are filled, and either its stored image path is decoded from a file or a
 * placeholder drawable is shown.
 */
package norverio.asoftventas.modulo.Categorias;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norverio.asoftventas.General;
import norverio.asoftventas.Modelos.Categoria;
import norverio.asoftventas.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CategoriaAdapter extends CursorAdapter {

	private LayoutInflater cursorInflater;
	public CategoriaAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		// The inflater is looked up once here so newView can inflate every row without asking for
		// the system service again.
		cursorInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent is passed only for layout parameters; the list attaches the row itself, so
		// attachToRoot stays false.
		return cursorInflater.inflate(R.layout.adaptador_categoria, parent, false);
	}
 
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nombre = view.findViewById(R.id.listadoCategoriaName);
		TextView id = view.findViewById(R.id.listadoCategoriaId);
		ImageView imagen = view.findViewById(R.id.listadoCategoriaImagen);
		
		Categoria cate= new Categoria(cursor);
		id.setText(String.valueOf(cate.getId()));
		nombre.setText(cate.getNombre());
		// A file load is tried only for a non-null, non-empty stored path; otherwise, or when the
		// load fails, the placeholder drawable is used.
		if (cate.getImagen()!=null && !cate.getImagen().equals("")){
			// Primero la imagen por defecto, para que una fila reciclada no conserve la de otra
			// categoría si el archivo falta o la ruta no sirve
			imagen.setImageDrawable(context.getResources().getDrawable(R.drawable.img_no));
			try{
				// The path is split into folder, base name and extension, then rejoined without
				// its first character: for "/data/img/foo.png" extension is ".png", nombreImg is
				// "foo", and ruta goes from "data/img/" to "data/img/foo.png".
				String extension= cate.getImagen().substring(cate.getImagen().lastIndexOf("."));
				String nombreImg= cate.getImagen().substring(cate.getImagen().lastIndexOf("/")+1, cate.getImagen().lastIndexOf("."));
				String ruta= cate.getImagen().substring(1, cate.getImagen().lastIndexOf("/")+1);
				ruta+= nombreImg+extension;
				FileInputStream fis=null;
				BufferedInputStream bis= null;
				fis= new FileInputStream(ruta);
				bis= new BufferedInputStream(fis);
				imagen.setImageBitmap(BitmapFactory.decodeStream(bis));
				fis.close();
				bis.close();
			}catch(FileNotFoundException ex){
				if (General.debug)
					Log.e(General.LOGTAG,ex.getMessage());
			}catch(IOException ex){
				if (General.debug)
					Log.e(General.LOGTAG,ex.getMessage());
			}catch(java.lang.StringIndexOutOfBoundsException ex){
				if (General.debug)
					Log.e(General.LOGTAG,ex.getMessage());
			}
		}else{
			imagen.setImageDrawable(context.getResources().getDrawable(R.drawable.img_no));
		}
	}
}
