/*
 * Shows one claim or query (ReclamoModel) passed as a serializable extra: title, date, motive,
 * text, phone, state and up to three images, each of which opens full-size in VerImagenUrl. The
 * esCliente extra decides the view: false reveals the sender's contact and user details and, when
 * coordinates exist, a map fragment centred on them. actualizarEstado draws the state indicator,
 * and tapping it starts the EstadoClickListener chain that can finalize the claim. The bottom
 * button and the chat menu item both open MensajesReclamo for result 1; the claim it returns
 * replaces the field and refreshes the state.
 */
package com.gartevik.glisergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dx.dxloadingbutton.lib.LoadingButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import modelos.ReclamoModel;
import modelos.UsuarioModel;

import ui.LocationMapFragment;

public class DetalleReclamo extends AppCompatActivity {
    public UsuarioModel usuario;
    /**
     * Shared with the Estado* and Finalizar* listeners, which read its id and state and set it to
     * Finalizado after the remote update.
     */
    public ReclamoModel reclamo = null;
    /**
     * False shows the contact, user and location sections; also forwarded to the chat.
     */
    public boolean esCliente;
    public Toolbar toolbar;
    public TextView tituloView;
    public TextView fechaView;
    public TextView estadoView;
    public TextView detalleView;
    public TextView usuarioView;
    public TextView telefonoView;
    public TextView celularView;
    public TextView motivoView;
    public ImageView estadoImage;
    public ImageView imagen1View;
    public ImageView imagen2View;
    public ImageView imagen3View;
    public LoadingButton nextButton;

    private BroadcastReceiver broadcastReceiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DetalleReclamo.this.finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_reclamo_act);
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Incidente | Consulta");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new DetalleReclamoCloseListener(this));
        tituloView = findViewById(R.id.tvTitulo);
        fechaView = findViewById(R.id.tvFecha);
        estadoView = findViewById(R.id.tvEstado);
        detalleView = findViewById(R.id.tvDetalle);
        motivoView = findViewById(R.id.tvMotivo);
        telefonoView = findViewById(R.id.tvTelefono);
        celularView = findViewById(R.id.tvInformacionCelular);
        usuarioView = findViewById(R.id.tvUsuario);
        estadoImage = findViewById(R.id.imgEstado);
        imagen1View = findViewById(R.id.img1);
        imagen2View = findViewById(R.id.img2);
        imagen3View = findViewById(R.id.img3);
        nextButton = findViewById(R.id.btn_next);
        Intent intent = getIntent();
        usuario = intent.getParcelableExtra("usuario");
        reclamo = (ReclamoModel) intent.getSerializableExtra("reclamoModel");
        // Defaults to true, which skips the block that reveals the contact, user and map sections.
        esCliente = intent.getBooleanExtra("esCliente", true);
        if(reclamo!=null) {
            tituloView.setText(reclamo.getTitulo());
            DateFormat outputFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // Pattern dd/MM/yyyy HH:mm in the device's default time zone, followed by "hs".
            fechaView.setText(outputFormatter.format(reclamo.getFecha()) + "hs");
            detalleView.setText(reclamo.getReclamo());
            motivoView.setText(reclamo.getMotivo());
            telefonoView.setText(reclamo.getTelefono());
            // Tapping the number opens the dialer prefilled through a tel: URI; ACTION_DIAL needs
            // no call permission because the user places the call.
            telefonoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + reclamo.getTelefono()));
                    startActivity(intent);
                }
            });
            celularView.setText(reclamo.getInfocel());
            // These views are revealed only in the non-client view; the phone pair may be hidden
            // again below.
            if (!esCliente) {
                findViewById(R.id.tvInformacionCelularTitulo).setVisibility(View.VISIBLE);
                findViewById(R.id.tvInformacionCelular).setVisibility(View.VISIBLE);
                findViewById(R.id.tvUsuarioTitulo).setVisibility(View.VISIBLE);
                findViewById(R.id.tvUsuario).setVisibility(View.VISIBLE);
                findViewById(R.id.tvTelefonoTitulo).setVisibility(View.VISIBLE);
                findViewById(R.id.tvTelefono).setVisibility(View.VISIBLE);
                // Coordinates are a "latitude,longitude" string: "-34.6,-58.4" splits into -34.6
                // and -58.4. An empty string skips the map, and a value without a comma or with
                // non-numeric parts makes parsing throw.
                if (!reclamo.getCoordenadas().equals("")) {
                    findViewById(R.id.tvUbicacionTitulo).setVisibility(View.VISIBLE);
                    findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
                    //Obtenemos latitud y longitud de las coordenadas del reclamo
                    String latlong[] = reclamo.getCoordenadas().split(",");
                    //Creamos un nuevo fragmento de mapa
                    LocationMapFragment mapFragment = new LocationMapFragment();
                    //Creamos el bundle
                    Bundle args = new Bundle();
                    //Guardamos las coordenadas, el titulo y el zoom del mapa
                    args.putDouble("latitude", Double.parseDouble(latlong[0]));
                    args.putDouble("longitude", Double.parseDouble(latlong[1]));
                    args.putString("titulo", reclamo.getTitulo());
                    // Fixed zoom level handed to LocationMapFragment together with the point and
                    // title.
                    args.putInt("zoom", 12);
                    //Cargamos el bundle al fragmento
                    mapFragment.setArguments(args);
                    //Llamamos al FragmentManager para cargar el fragment en el activity
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, mapFragment).commit();
                }
            }
            // Runs after the non-client block, so for an empty phone this GONE overrides the
            // VISIBLE set there and the dial listener cannot be reached.
            if(reclamo.getTelefono().equals("")){
                telefonoView.setVisibility(View.GONE);
                findViewById(R.id.tvTelefonoTitulo).setVisibility(View.GONE);
            }
            // Three lines: name and id, as in "name | id: 42", then email, then end point.
            usuarioView.setText(reclamo.getNombre() + " | id: " + reclamo.getIdUsuario()
                    + "\n" + reclamo.getEmail() + "\n" + reclamo.getEndPoint());
            // Colours the state icon and label from the received claim; it is also called after
            // the chat returns and after finalizing.
            actualizarEstado();
            // Each image slot is hidden when its URL is empty; otherwise Glide loads the URL
            // asynchronously, and a tap opens it full-size with the user forwarded.
            if (reclamo.getImagen1().equals("")) {
                findViewById(R.id.cardView1).setVisibility(View.GONE);
            }else{
                com.bumptech.glide.Glide.with(this)
                        .load(reclamo.getImagen1())
                        .into(imagen1View);
                imagen1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vsel = new Intent(DetalleReclamo.this, VerImagenUrl.class);
                        vsel.putExtra("urlImagen",reclamo.getImagen1());
                        vsel.putExtra("usuario",usuario);
                        startActivity(vsel);
                    }
                });
            }
            if (reclamo.getImagen2().equals("")) {
                findViewById(R.id.cardView2).setVisibility(View.GONE);
            }else{
                com.bumptech.glide.Glide.with(this)
                        .load(reclamo.getImagen2())
                        .into(imagen2View);
                imagen2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vsel = new Intent(DetalleReclamo.this, VerImagenUrl.class);
                        vsel.putExtra("urlImagen",reclamo.getImagen2());
                        vsel.putExtra("usuario",usuario);
                        startActivity(vsel);
                    }
                });
            }
            if (reclamo.getImagen3().equals("")) {
                findViewById(R.id.cardView3).setVisibility(View.GONE);
            }else{
                com.bumptech.glide.Glide.with(this)
                        .load(reclamo.getImagen3())
                        .into(imagen3View);
                imagen3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent vsel = new Intent(DetalleReclamo.this, VerImagenUrl.class);
                        vsel.putExtra("urlImagen",reclamo.getImagen3());
                        vsel.putExtra("usuario",usuario);
                        startActivity(vsel);
                    }
                });
            }
            // The shared images heading goes only when all three slots are empty; one image is
            // enough to keep it.
            if (reclamo.getImagen1().equals("") && reclamo.getImagen2().equals("") && reclamo.getImagen3().equals("")) {
                findViewById(R.id.tvImagenesTitulo).setVisibility(View.GONE);
            }
            // Tapping the state area offers to finalize the claim unless it is already Finalizado.
            findViewById(R.id.linearLayoutEstado).setOnClickListener(new EstadoClickListener(this));
            // All click wiring lives inside the null check, so without a claim the button, phone
            // and images have no listeners.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    abrirChat();
                }
            });
        }
    }

    /**
     * Maps the three known states to an icon tint and label: Contestado yellow, Abierto red and
     * Finalizado green, using the noti_* colours. Any other value leaves both as they were, and a
     * null state throws in the string switch.
     */
    public void actualizarEstado(){
        switch (reclamo.getEstado()) {
            case "Contestado":
                estadoImage.setColorFilter(ContextCompat.getColor(this, R.color.noti_amarillo), android.graphics.PorterDuff.Mode.SRC_IN);
                estadoView.setText("Contestado");
                break;
            case "Abierto":
                estadoImage.setColorFilter(ContextCompat.getColor(this, R.color.noti_rojo), android.graphics.PorterDuff.Mode.SRC_IN);
                estadoView.setText("Abierto");
                break;
            case "Finalizado":
                estadoImage.setColorFilter(ContextCompat.getColor(this, R.color.noti_verde), android.graphics.PorterDuff.Mode.SRC_IN);
                estadoView.setText("Finalizado");
                break;
        }
    }

    /**
     * Only request code 1 from the chat is handled. The claim returned under the same
     * "notificacionModel" key replaces the field, but only the state views are redrawn, so the
     * other views keep the values set in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == AppCompatActivity.RESULT_OK) {
                reclamo = (ReclamoModel) data.getSerializableExtra("notificacionModel");
                actualizarEstado();
            }
        }
    }

    /**
     * Sends the user, the current claim under "notificacionModel" and esCliente; it is started for
     * result 1 so onActivityResult can pick up state changes made in the chat.
     */
    public void abrirChat(){
        Intent intent = new Intent(this, MensajesReclamo.class);
        intent.putExtra("usuario",usuario);
        intent.putExtra("notificacionModel",reclamo);
        intent.putExtra("esCliente",esCliente);
        startActivityForResult(intent,1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_opciones_detalle_reclamo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_chat) {
            // Same effect as the bottom button; the item is not reported as consumed, and the
            // superclass result is returned.
            abrirChat();
        }

        return super.onOptionsItemSelected(item);
    }
}
