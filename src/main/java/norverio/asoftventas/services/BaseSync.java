/*
 * Pulls products, clients, categories and documents from the server into the app's content
 * provider. It also pushes clients, orders and payments, pulls orders, payments and configuration,
 * and checks the license. Each throttled pull first requires the stored sync type "a" or
 * force_sync, then runs only when no last date is stored or when the milliseconds since that date
 * reach the stored interval. The list pulls read the keys already stored locally, fetch a
 * JSONArray through General, and insert or update each element depending on whether its key was
 * among them; they stamp the last date whenever a list came back. All methods write their text
 * into the shared mensaje field, so a call that skips its work can return or publish text left by
 * an earlier call.
 */
package norverio.asoftventas.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import norverio.asoftventas.AsoftventasContentProvider;
import norverio.asoftventas.BasicNameValuePair;
import norverio.asoftventas.General;
import norverio.asoftventas.HttpClient;
import norverio.asoftventas.Modelos.Categoria;
import norverio.asoftventas.Modelos.Cliente;
import norverio.asoftventas.Modelos.Configuracion;
import norverio.asoftventas.Modelos.Direccion;
import norverio.asoftventas.Modelos.Documento;
import norverio.asoftventas.Modelos.Producto;
import norverio.asoftventas.Modelos.Respuesta;
import norverio.asoftventas.NameValuePair;
import norverio.asoftventas.R;
import norverio.asoftventas.interfaces.PublisProgress;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase base que recoge comportamiento compartido entre todas las
 * sincronizaciones
 */
class BaseSync {

	/**
	 * Receives every progress text. The list syncs and the license check call it without a null
	 * check, so it must be set for those methods.
	 */
	private PublisProgress publishProgress;
	/**
	 * Used for the Configuracion lookup, the string resources and every General call.
	 */
	private Context context;
	/**
	 * Usar esta variable para mostrar informacion dentro del hilo
	 */
	private String mensaje;
	/**
	 * Variable que habilitara la ejecucion forzada de sincronizacion
	 * omitiendo los tiempos
	 */
	private boolean force_sync;
	/**
	 * When true, each element's progress text, or its JSON error text, is published inside the
	 * list loops. The start, server and total messages are published either way.
	 */
	private boolean sync_broadcast;

	/**
	 * Constructor se usa para inicializar las variables
	 * 
	 * @param context
	 * @param force_sync
	 * @param sync_broadcast
	 * @param publishProgress
	 */
	BaseSync(Context context, boolean force_sync, boolean sync_broadcast,
			PublisProgress publishProgress) {
		// The four arguments are stored as given, with no copying or checks.
		this.context = context;
		this.force_sync = force_sync;
		this.sync_broadcast = sync_broadcast;
		this.publishProgress = publishProgress;
	}

	/**
	 * SINCRONIZAR PRODUCTOS << MASTER >>
	 * 
	 * @param cr
	 * @param ThreadTag
	 * @throws RemoteException
	 * @throws JSONException
	 */
	void sincronizarProductos(ContentResolver cr, Thread ThreadTag) throws RemoteException, JSONException {
		// The sync type, last date and interval all come back as strings and are parsed below.
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion.getPrefTipoSincronizacion();
		String producto_last_date = configuracion.getPrefProductoLastDate();
		String producto_time = configuracion.getPrefProductoTime();
		boolean ejecutar_sync = false;

		// "a" enables the pull and force_sync overrides any other stored type. Unlike the client
		// and document pulls, products announce the start before the throttle check.
		if ( tipo_sincronizacion.equals( "a" ) || force_sync ) {
			mensaje = context.getString(R.string.sincronizando_productos);
			publishProgress.OnpublishProgress(mensaje);
			// A null last date means no sync was ever recorded, so the pull runs. An empty one
			// counts as 0, so the difference is the whole current epoch time and the pull runs
			// unless the interval is larger.
			if ( producto_last_date != null ) {
				long l_producto_last_date;
				if ( !TextUtils.isEmpty( producto_last_date ) ) {
					l_producto_last_date = Long.parseLong( producto_last_date );
				} else {
					l_producto_last_date = 0;
				}
				Date date = new Date();
				long datems = date.getTime();
				long diferencia = datems - l_producto_last_date;
				// With no stored interval, the default is 360000 ms, which is six minutes.
				if ( producto_time == null ) {
					producto_time = "360000";
				}
				// The stored interval is compared straight against a difference in milliseconds,
				// so its value must be in milliseconds. Text that is not a number makes
				// Long.parseLong throw NumberFormatException, which the declared exceptions do
				// not cover.
				long intervaloMs = Long.parseLong( producto_time );
				// Only a strictly smaller difference skips. For example, with last date 1000000,
				// now 1300000 gives 300000 < 360000, so the pull is skipped, while now 1360000
				// equals the interval, so it runs.
				ejecutar_sync = ( diferencia < intervaloMs ) ? false : true;
			} else {
				// NO HAY REGISTROS DE ULTIMA SINCRONIZACION EN LA DB
				ejecutar_sync = true;
			}
			// force_sync also overrides a throttle that said skip.
			if ( !ejecutar_sync && !force_sync ) {
				mensaje = context.getResources().getString( R.string.no_sincronizar_productos );
				publishProgress.OnpublishProgress(mensaje);
			} else {
				// The local ids are read before the server call so each element can be sorted into
				// insert or update. A null cursor leaves the list empty, so every element is
				// inserted.
				String[] prodproj = new String[]{ Producto.TABLA + ".id" };
				Cursor cursorProducto = cr.query( AsoftventasContentProvider.CONTENT_URI_PRODUCTOS_IDS,
						prodproj, null, null, null );
				ArrayList<Integer> arrayProductos = new ArrayList<>();
				if ( cursorProducto != null ) {
					if ( cursorProducto.moveToFirst() ) {
	                    do {
	                        arrayProductos.add(cursorProducto.getInt(0));
	                    } while (cursorProducto.moveToNext());
	                }
					cursorProducto.close();
				}
				// The server message is published even when the list is null. A null or empty list
				// leads to no writes.
				Respuesta respuesta = General.SincronizarProductos( context, force_sync );
				JSONArray jArray = (JSONArray) respuesta.getLista();
				mensaje = respuesta.getMensaje();
				publishProgress.OnpublishProgress(mensaje);
				if ( jArray != null ) {
					if ( jArray.length() > 0 ) {
						mensaje = Producto.mensajeTotal.replace( "{{y}}", jArray.length() + "" );
						publishProgress.OnpublishProgress(mensaje);

						boolean ejecutarThread = true;
						// On interrupt, i is set to the length so the loop ends after this pass,
						// and the flag skips the current element. Elements already written stay
						// written.
						for ( int i = 0; i < jArray.length(); i++ ) {
							if ( ThreadTag != null && ThreadTag.isInterrupted() ) {
								i = jArray.length();
								ejecutarThread = false;
							}
							if ( ejecutarThread ) {
								// The progress text is built before parsing, so it is what gets
								// published on success. A JSONException replaces it with the error
								// text.
								mensaje = Producto.mensaje.replace( "{{x}}", ( i + 1 ) + "" ).replace( "{{y}}", jArray.length() + "" );
								Producto productos = new Producto();
								try {
									JSONObject objeto = jArray.getJSONObject( i );
									// The Producto must be filled from the JSON before its
									// Insert/Update values are taken.
									productos.producto( objeto, context, false );
									// A new builder is made for each element. Uri.Builder.path
									// replaces the whole path, so the description URI does not
									// inherit the "productos/id" segments.
									Uri.Builder uriBuilder = new Uri.Builder();
									uriBuilder.scheme( "content" );
									uriBuilder.authority( "com.asoftventas.sincronizacion.contentprovider" );
									// Si no existe el producto en la tabla productos
									if ( !arrayProductos.contains( objeto.getInt( "id" ) ) ) {
										// New products get two separate inserts, the main row and
										// then its description, both under the same id.
										cr.insert( uriBuilder.path( "productos" )
												.appendPath( objeto.getString( "id" ) ).build(),
												productos.Insert() );
										cr.insert( uriBuilder.path( "productos/descripcion" )
												.appendPath( objeto.getString( "id" ) ).build(),
												productos.InsertDescripcion() );
									} else { // de lo contrario se actualiza
										cr.update( uriBuilder.path( "productos" ).appendPath( objeto.getString( "id" ) ).build(),
												productos.Update(), null, null );

										// The description update is narrowed by the parsed product
										// id and its language.
										cr.update( uriBuilder.path( "productos/descripcion" ).appendPath( objeto.getString( "id" ) ).build(),
												productos.UpdateDescripcion(), "id = ? and lenguaje = ?",
												new String[]{ String.valueOf( productos.getId() ), productos.getLenguaje() } );
									}
								} catch ( JSONException e ) {
									// The failing element is skipped and the loop continues.
									// Writes already done for it are not undone.
									mensaje = e.toString();
								}
								if ( sync_broadcast ) {
									publishProgress.OnpublishProgress(mensaje);
								}
							}
						}
					}
				}
				// The last date is stamped only when the server answered with a list, as for the
				// other lists, so neither a call the throttle skipped nor a failed one moves it.
				if ( jArray != null ) Producto.updateLastDate( context );
			}
		}
	}

	/**
	 * ENVIAR CLIENTE >>> MASTER
	 * 
	 * @return mensaje
	 */
	public String enviarClientes() throws JSONException {
		// Uses the client sync type but no throttle. When neither "a" nor force_sync holds, the
		// returned text is whatever mensaje already held, which is null if no method has set it
		// yet.
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionClientes();
		if (tipo_sincronizacion.equals("a") || force_sync) {
			try {
				mensaje = General.EnviarCliente(context);
			} catch (JSONException e) {
				e.printStackTrace();
				mensaje = e.toString();
			}
		}
		return mensaje;
	}

	/**
	 * SINCRONIZAR CLIENTES << MASTER >>
	 */
	public void sincronizarClientes(ContentResolver cr, Thread ThreadTag)
			throws RemoteException, JSONException {
		// Unlike products, the start message is published only after the throttle lets the pull
		// run.
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionClientes();
		String fecha_last_date_cliente = configuracion
				.getPrefClientesLastDate();
		String cliente_time = configuracion.getPrefClientesTime();

		boolean ejecutar_sync = false;

		if (tipo_sincronizacion.equals("a") || force_sync) {
			if (fecha_last_date_cliente != null) {
				long ultima_fecha_sync_cliente = 0;
				if (!TextUtils.isEmpty(fecha_last_date_cliente)) {
					ultima_fecha_sync_cliente = Long
							.parseLong(fecha_last_date_cliente);
				} else {
					ultima_fecha_sync_cliente = 0;
				}
				Date date = new Date();
				long ms_date = date.getTime();
				long dif_dateSyncMs = ms_date - ultima_fecha_sync_cliente;
				if (cliente_time == null) {
					cliente_time = "360000";
				}
				long intervalo_ms = Long.parseLong(cliente_time);
				if (dif_dateSyncMs < intervalo_ms) {
					ejecutar_sync = false;
				} else {
					ejecutar_sync = true;
				}
			} else {
				// NO HAY REGISTROS DE ULTIMA
				// SINCRONIZACION EN LA DB
				ejecutar_sync = true;
			}
			if (!ejecutar_sync && !force_sync) {
				mensaje = context.getString(R.string.no_sincronizar_clientes);
				publishProgress.OnpublishProgress(mensaje);
			} else {
				mensaje = context.getString(R.string.sincronizando_clientes);
				publishProgress.OnpublishProgress(mensaje);
				Respuesta respuesta = General.SincronizarClientes(context,
						force_sync);
				JSONArray jArray = (JSONArray) respuesta.getLista();
				mensaje = respuesta.getMensaje();
				publishProgress.OnpublishProgress(mensaje);
				if (jArray != null) {
					if (jArray.length() > 0) {

						// The local client and address keys are read only after the server returns
						// a non-empty list.
						String[] cliproj = new String[] { "id" };
						Cursor cursorCliente = cr.query(
								AsoftventasContentProvider.CONTENT_URI_CLIENTES_IDS,
								cliproj, null, null, null);
						ArrayList<Integer> arrayClientes = new ArrayList<Integer>();
						if (cursorCliente != null) {
							if (cursorCliente.moveToFirst()) {
                                do {
                                    arrayClientes
                                            .add(cursorCliente.getInt(0));
                                } while (cursorCliente.moveToNext());
                            }
							cursorCliente.close();
						}

						// Addresses are keyed by "id-cliente", for example address 7 of client 12
						// gives "7-12". A match therefore needs both the address id and its client
						// to agree.
						String[] dirproj = new String[] { "id", "cliente" };
						Cursor cursorDireccion = cr.query(
								AsoftventasContentProvider.CONTENT_URI_DIRECCIONES_IDS,
								dirproj, null, null, null);
						ArrayList<String> arrayDirecciones = new ArrayList<String>();
						if (cursorDireccion != null) {
							if (cursorDireccion.moveToFirst()) {
                                do {
                                    String concat = cursorDireccion.getInt(0)
                                            + "-"
                                            + cursorDireccion.getInt(1);
                                    arrayDirecciones.add(concat);
                                } while (cursorDireccion.moveToNext());
                            }
							cursorDireccion.close();
						}

						// Here mensajeTotal and mensaje are string resource ids read through the
						// context, unlike Producto's, which are used as text directly.
						mensaje = context.getString(Cliente.mensajeTotal)
								.replace("{{y}}", jArray.length() + "");
						publishProgress.OnpublishProgress(mensaje);
						boolean ejecutarThread = true;
						for (int i = 0; i < jArray.length(); i++) {
							if (ThreadTag != null && ThreadTag.isInterrupted()) {
								i = jArray.length();
								ejecutarThread = false;
							}
							if (ejecutarThread) {
								mensaje = context
										.getString(Cliente.mensaje)
										.replace("{{x}}", (i + 1) + "")
										.replace("{{y}}",
												jArray.length() + "");
								Cliente clientes = new Cliente();

								try {
									JSONObject objeto = jArray
											.getJSONObject(i);
									// The address list walked below is read from
									// clientes.direccion after this parse.
									clientes.cliente(objeto);
									Uri.Builder uriBuilder = new Uri.Builder();
									uriBuilder.scheme("content");
									uriBuilder
											.authority("com.asoftventas.sincronizacion.contentprovider");
									// Si existe el cliente en la tabla clientes
									if (arrayClientes.contains(objeto.getInt("id"))) {
										// se actualiza solamente en la tabla clientes
										cr.update(uriBuilder.path("clientes")
												.appendPath(objeto.getString("id")).build(),
												clientes.Update(), null, null);
									} else {
										cr.insert(uriBuilder.path("clientes")
												.appendPath(objeto.getString("id")).build(),
												clientes.Insert());
									}
									// Each address is inserted or updated on its own. The key
									// built from the Direccion getters must be formatted exactly
									// like the cursor key above, or every address is treated as
									// new.
									if (clientes.direccion.size() > 0) {
										for (int j = 0; j < clientes.direccion.size(); j++) {
											Direccion direccion = clientes.direccion.get(j);
											String concat = direccion.getId() + "-"
													+ direccion.getCliente();
											if (arrayDirecciones.contains(concat)) {
												cr.update(uriBuilder.path("direcciones")
														.appendPath(String.valueOf(direccion.getId())).build(),
														direccion.Update(), null, null);
											} else {
												cr.insert(uriBuilder.path("direcciones")
														.appendPath(String.valueOf(direccion.getId())).build(),
														direccion.Insert());
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mensaje = e.toString();
								}
								if (sync_broadcast) {
									publishProgress.OnpublishProgress(mensaje);
								}
							}
						}
					}
				}
				// As for products, the client last date is only stamped when the server
				// answered with a list.
				if (jArray != null) Cliente.updateLastDate(context);
			}
		}
	}

	/**
	 * SINCRONIZAR CATEGORIAS << MASTER >>
	 */
	public void sincronizarCategorias(ContentResolver cr, Thread ThreadTag)
			throws RemoteException, JSONException {
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionCategorias();
		String fecha_last_date_categoria = configuracion
				.getPrefCategoriasLastDate();
		String categoria_time = configuracion.getPrefCategoriasTime();

		boolean ejecutar_sync = false;

		if (tipo_sincronizacion.equals("a") || force_sync) {
			// This start message is published before the throttle. If the pull then runs, it is
			// published again.
			mensaje = context.getString(R.string.sincronizando_categorias);
			publishProgress.OnpublishProgress(mensaje);

			if (fecha_last_date_categoria != null) {
				long ultima_fecha_sync_categoria = 0;
				if (!TextUtils.isEmpty(fecha_last_date_categoria)) {
					ultima_fecha_sync_categoria = Long
							.parseLong(fecha_last_date_categoria);
				} else {
					ultima_fecha_sync_categoria = 0;
				}
				Date date = new Date();
				long ms_date = date.getTime();
				long dif_dateSyncMs = ms_date - ultima_fecha_sync_categoria;
				if (categoria_time == null) {
					categoria_time = "360000";
				}
				long intervalo_ms = Long.parseLong(categoria_time);
				if (dif_dateSyncMs < intervalo_ms) {
					ejecutar_sync = false;
				} else {
					ejecutar_sync = true;
				}
			} else {
				// NO HAY REGISTROS DE ULTIMA SINCRONIZACION EN
				// LA DB
				ejecutar_sync = true;
			}
			if (!ejecutar_sync && !force_sync) {
				mensaje = context.getString(R.string.no_ejecutar_sync_categorias);
				publishProgress.OnpublishProgress(mensaje);
			} else {
				mensaje = context.getString(R.string.sincronizando_categorias);
				publishProgress.OnpublishProgress(mensaje);
				// Existing category ids are read before the server call, the same way as for
				// products.
				String[] catproj = new String[] { Categoria.TABLA + ".id" };
				Cursor cursorCategoria = cr.query(
						AsoftventasContentProvider
								.getUri(AsoftventasContentProvider.CATEGORIAS_ID)
								.build(), catproj, null, null, null);
				ArrayList<Integer> arrayCategorias = new ArrayList<Integer>();
				if (cursorCategoria != null) {
					if (cursorCategoria.moveToFirst()) {
                        do {
                            arrayCategorias.add(cursorCategoria.getInt(0));
                        } while (cursorCategoria.moveToNext());
                    }
					cursorCategoria.close();
				}
				Respuesta respuesta = General.SincronizarCategorias(context,
						force_sync);
				JSONArray jArray = (JSONArray) respuesta.getLista();
				mensaje = respuesta.getMensaje();
				publishProgress.OnpublishProgress(mensaje);
				if (jArray != null) {
					if (jArray.length() > 0) {
						mensaje = context.getString(Categoria.mensajeTotal)
								.replace("{{y}}", jArray.length() + "");
						publishProgress.OnpublishProgress(mensaje);
						boolean ejecutarThread = true;
						for (int i = 0; i < jArray.length(); i++) {
							if (ThreadTag != null && ThreadTag.isInterrupted()) {
								i = jArray.length();
								ejecutarThread = false;
							}
							if (ejecutarThread) {
								mensaje = context
										.getString(Categoria.mensaje)
										.replace("{{x}}", (i + 1) + "")
										.replace("{{y}}",
												jArray.length() + "");
								Categoria categorias = new Categoria();
								try {
									JSONObject objeto = jArray
											.getJSONObject(i);
									categorias.categoria(objeto, context,
											false);
									// Each element gets its own builder from the provider helper,
									// and path() then replaces whatever path it carries.
									Uri.Builder uriBuilder = AsoftventasContentProvider
											.getUri(0);
									// The progress text is logged at error level under the tag
									// "NORVERIO" both before and after the writes.
									Log.e("NORVERIO", "C: " + mensaje);
									// Si no existe la categoria en la tabla
									// categorias
									if (!arrayCategorias.contains(objeto
											.getInt("id"))) {
										// se inserta la categoria y su descripcion
										cr.insert(
												uriBuilder
														.path("categorias")
														.appendPath(
																objeto.getString("id"))
														.build(),
												categorias.Insert());

										cr.insert(
												uriBuilder
														.path("categorias/descripcion")
														.appendPath(
																objeto.getString("id"))
														.build(),
												categorias.InsertDescripcion());
									} else {
										// de lo contrario se actualiza
										cr.update(
												uriBuilder
														.path("categorias")
														.appendPath(
																objeto.getString("id"))
														.build(),
												categorias.Update(), null, null);

										// The description update passes only the language as
										// selection, while the category id travels in the URI
										// path.
										cr.update(
												uriBuilder
														.path("categorias/descripcion")
														.appendPath(
																objeto.getString("id"))
														.build(),
												categorias.UpdateDescripcion(),
												"lenguaje = ?",
												new 
												String[] { categorias.getLenguaje() });
									}
									Log.e("NORVERIO", "C: " + mensaje);
								} catch (JSONException e) {
									e.printStackTrace();
									mensaje = e.toString();
								}
								if (sync_broadcast) {
									publishProgress.OnpublishProgress(mensaje);
								}
							}
						}
					}
				}
				// The date is stamped whenever a list came back, even an empty one or one cut
				// short by an interrupt.
				if (jArray != null) Categoria.updateLastDate(context);

			}
		}
	}

	/**
	 * SINCRONIZAR DOCUMENTOS << MASTER >>
	 */
	public void sincronizarDocumentos(ContentResolver cr, Thread ThreadTag)
			throws RemoteException, JSONException {
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionDocumentos();
		String fecha_last_date_documento = configuracion
				.getPrefDocumentosLastDate();
		String documento_time = configuracion.getPrefDocumentosTime();
		boolean ejecutar_sync = false;

		if (tipo_sincronizacion.equals("a") || force_sync) {
			if (fecha_last_date_documento != null) {
				long ultima_fecha_sync_documento = 0;
				if (!TextUtils.isEmpty(fecha_last_date_documento)) {
					ultima_fecha_sync_documento = Long
							.parseLong(fecha_last_date_documento);
				} else {
					ultima_fecha_sync_documento = 0;
				}
				Date date = new Date();
				long ms_date = date.getTime();
				long dif_dateSyncMs = ms_date - ultima_fecha_sync_documento;
				if (documento_time == null) {
					documento_time = "360000";
				}
				long intervalo_ms = Long.parseLong(documento_time);
				if (dif_dateSyncMs < intervalo_ms) {
					ejecutar_sync = false;
				} else {
					ejecutar_sync = true;
				}
			} else {
				// NO HAY REGISTROS DE ULTIMA SINCRONIZACION EN
				// LA DB
				ejecutar_sync = true;
			}
			if (!ejecutar_sync && !force_sync) {
				mensaje = context.getString(R.string.no_ejecutar_sync_documentos);
				publishProgress.OnpublishProgress(mensaje);
			} else {
				mensaje = context.getString(R.string.sincronizando_documentos);
				publishProgress.OnpublishProgress(mensaje);
				// The document list is requested with null as its second argument, so force_sync
				// is not passed on here, unlike the other list pulls.
				Respuesta respuesta = General.listaDocumento(context, null);
				JSONArray jArray = (JSONArray) respuesta.getLista();
				mensaje = respuesta.getMensaje();
				publishProgress.OnpublishProgress(mensaje);
				if (jArray != null) {
					if (jArray.length() > 0) {

						// Documento.delAll runs only for a non-empty server list and before the
						// local numbers are read, so the number list reflects the table as that
						// call leaves it.
						Documento.delAll(context);

						// Documents are matched by their "numero" string, not by a numeric id.
						String[] docproj = new String[] { "numero" };
						Cursor cursorDocumento = cr.query(
								AsoftventasContentProvider.getUri(
										AsoftventasContentProvider.DOCUMENTOS_ID)
										.build(), docproj, null, null, null);
						ArrayList<String> arrayDocumentos = new ArrayList<String>();
						if (cursorDocumento != null) {
							if (cursorDocumento.moveToFirst()) {
                                do {
                                    arrayDocumentos.add(cursorDocumento
                                            .getString(0));
                                } while (cursorDocumento.moveToNext());
                            }
							cursorDocumento.close();
						}
						mensaje = context.getString(Documento.mensajeTotal)
								.replace("{{y}}", jArray.length() + "");
						publishProgress.OnpublishProgress(mensaje);
						boolean ejecutarThread = true;
						for (int i = 0; i < jArray.length(); i++) {
							if (ThreadTag != null && ThreadTag.isInterrupted()) {
								i = jArray.length();
								ejecutarThread = false;
							}
							if (ejecutarThread) {
								mensaje = context
										.getString(Documento.mensaje)
										.replace("{{x}}", (i + 1) + "")
										.replace("{{y}}",
												jArray.length() + "");
								Documento documentos = new Documento();
								try {
									JSONObject objeto = jArray
											.getJSONObject(i);
									documentos.documento(objeto);
									Uri.Builder uriBuilder = AsoftventasContentProvider
											.getUri(0);
									// Si existe el documento en la
									// tabla documentos
									if (arrayDocumentos.contains(objeto
											.getString("numero"))) {
										// se actualiza solamente la
										// tabla documentos
										cr.update(
												uriBuilder
														.path("documentos")
														.appendPath(
																objeto.getString("numero"))
														.build(),
												documentos.Update(), null, null);

									} else {
										// de lo contrario se inserta
										cr.insert(
												uriBuilder
														.path("documentos")
														.appendPath(
																objeto.getString("numero"))
														.build(),
												documentos.Insert());
									}
								} catch (JSONException e) {
									mensaje = e.toString();
								}
								if (sync_broadcast) {
									publishProgress.OnpublishProgress(mensaje);
								}
							}
						}
					}
				}
				if (jArray != null) Documento.updateLastDate(context);
			}
		}
	}

	/**
	 * ENVIAR PEDIDO >>> MASTER
	 * 
	 * @return mensaje
	 */
	public String enviarPedido() throws JSONException {
		// The order sync type is shared with recibirPedido. There is no throttle, and a JSON error
		// becomes the returned text.
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionPedido();
		if (tipo_sincronizacion.equals("a") || force_sync) {
			try {
				mensaje = General.EnviarPedido(context);
			} catch (JSONException e) {
				e.printStackTrace();
				mensaje = e.toString();
			}
		}
		return mensaje;
	}

	/**
	 * RECIBIR PEDIDO << MASTER
	 * 
	 * @return mensaje
	 */
	public String recibirPedido() throws JSONException {
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionPedido();
		String fecha_last_date_pedido = configuracion
				.getPrefUrlPedidoLastDate();
		String pedido_time = configuracion.getPrefUrlPedidoTime();
		// ejecutar_sync starts true and only the throttle can clear it, so a null last date always
		// lets the pull run. An empty last date stays 0.
		boolean ejecutar_sync = true;
		if (tipo_sincronizacion.equals("a") || force_sync) {
			if (fecha_last_date_pedido != null) {
				long ultima_fecha_sync_pedido = 0;
				if (!TextUtils.isEmpty(fecha_last_date_pedido)) {
					ultima_fecha_sync_pedido = Long
							.parseLong(fecha_last_date_pedido);
				}
				Date date = new Date();
				long ms_date = date.getTime();
				long dif_dateSyncMs = ms_date - ultima_fecha_sync_pedido;
				if (pedido_time == null) {
					pedido_time = "360000";
				}
				long intervalo_ms = Long.parseLong(pedido_time);
				if (dif_dateSyncMs < intervalo_ms) {
					ejecutar_sync = false;
				}
			}
			// Nothing is published here. The skip text or the server text is returned to the
			// caller, and force_sync is passed on to General.
			if (!ejecutar_sync && !force_sync) {
				mensaje = context
						.getString(R.string.no_ejecutar_sync_pedidos);
			} else {
				mensaje = General.RecibirPedido(context, force_sync);
			}
		}
		return mensaje;
	}

	/**
	 * ENVIAR COBROS >>> MASTER
	 * 
	 * @return mensaje
	 */
	public String enviarCobro() throws JSONException {
		// The payment sync type is shared with recibirCobro. Any JSONException from the send
		// becomes the returned text.
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionPago();
		if (tipo_sincronizacion.equals("a") || force_sync) {

			try {
				mensaje = General.EnviarCobro(context);
			} catch (JSONException e) {
				e.printStackTrace();
				mensaje = e.toString();
			}
		}
		return mensaje;
	}

	/**
	 * RECIBIR COBROS << MASTER
	 * 
	 * @return mensaje
	 */
	public String recibirCobro() throws JSONException {
		Configuracion configuracion = Configuracion.GetInstance(context);
		String tipo_sincronizacion = configuracion
				.getPrefTipoSincronizacionPago();
		String fecha_last_date_cobro = configuracion.getPrefUrlPagoLastDate();
		String cobro_time = configuracion.getPrefUrlPagoTime();
		// This follows the same throttle as recibirPedido, with the payment last date and
		// interval.
		boolean ejecutar_sync = true;
		if (tipo_sincronizacion.equals("a") || force_sync) {
			if (fecha_last_date_cobro != null) {
				long ultima_fecha_sync_cobro = 0;
				if (!TextUtils.isEmpty(fecha_last_date_cobro)) {
					ultima_fecha_sync_cobro = Long
							.parseLong(fecha_last_date_cobro);
				}
				Date date = new Date();
				long ms_date = date.getTime();
				long dif_dateSyncMs = ms_date - ultima_fecha_sync_cobro;
				if (cobro_time == null) {
					cobro_time = "360000";
				}
				long intervalo_ms = Long.parseLong(cobro_time);
				if (dif_dateSyncMs < intervalo_ms) {
					ejecutar_sync = false;
				}
			}
			// Like recibirPedido, nothing is published here and the text is returned.
			if (!ejecutar_sync && !force_sync) {
				mensaje = context.getString(R.string.no_ejecutar_sync_cobros);
			} else {
				mensaje = General.RecibirCobro(context, force_sync);
			}
		}
		return mensaje;
	}

	/**
	 * 
	 * @return string Recibir Configuracion
	 */
	public String recibirConfiguracion() {
		// There is no sync-type check or throttle. On a JSONException, the exception message is
		// returned instead of server text.
		try {
			mensaje = General.RecibirConfiguracion(context);
		} catch (JSONException e) {
			mensaje = e.getMessage();
		}
		return mensaje;
	}

	/**
	 * Returns true only when the server accepts the stored license. The local mensaje shadows the
	 * field, so the shared text is left unchanged.
	 */
	public boolean verificarLicencia() {
		publishProgress.OnpublishProgress( context.getString( R.string.sync_licence ) );
		String licencia = "", mensaje;
		// If the configuration lookup throws, configuracion stays null, no request is sent and the
		// method returns false. If only the license read fails, the request goes out with licencia
		// still empty.
		Configuracion configuracion = null;
		try {
			configuracion = Configuracion.GetInstance(context);
			licencia = configuracion.getLicencia();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (configuracion != null) {
			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("licencia", licencia));
			JSONObject jObj = HttpClient.SendHttpPost(
					General.URL_LICENCIA, postData);
			// A reply without a "response" key is reported as a connection error.
			if (jObj.has("response")) {
				try {
					int respuesta = jObj.getInt("response");
					// Only code 200 counts as valid. Then the license and the whole server reply
					// are stored and Export is called before returning true. Any other code or a
					// parse error publishes a message and falls through to false.
					if (respuesta == 200) {
						configuracion.setLicencia(licencia);
						configuracion.setDataServer(jObj);
						configuracion.Export();
						publishProgress.OnpublishProgress( context.getString( R.string.license_valid ) );
						return true;
					} else {
						publishProgress.OnpublishProgress( context.getString( R.string.license_invalid ) );
					}
				} catch (JSONException e) {
					e.printStackTrace();
					publishProgress.OnpublishProgress( e.getMessage() );
				}
			} else {
				mensaje = context.getString( R.string.error_conexion );
				publishProgress.OnpublishProgress( mensaje );
			}
		}
		return false;
	}
}
