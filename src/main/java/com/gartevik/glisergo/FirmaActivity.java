/*
 * Collects a drawn signature, a star rating and an observation, each shown and required according
 * to intent flags, and returns them to the caller. The caller passes "confir", "conobs" and
 * "conval" ("1" turns a part on), plus any earlier signature, observation and rating to prefill.
 * The inner SignatureView records strokes into a Path and sets firma once a stroke starts;
 * resetCanvas swaps in a fresh view and marks the result cancelled. On submit, the canvas layout
 * is captured as a PNG, Base64-encoded and returned with the rating and text as RESULT_OK.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;

import modelos.UsuarioModel;

import adaptadores.UiHelpers;

public class FirmaActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * String extras from the intent. The three require flags must be present, because equals is
     * called on them directly.
     */
    public String title,requireSignature,signature,requireRating,rating,requireObservation,observation;
    public SignatureView v;
    public RelativeLayout r;
    public ImageView image;
    /**
     * True once the canvas was touched or an earlier signature was loaded; submit refuses a
     * required signature while it is false.
     */
    public boolean firma = false;
    public RatingBar ratingBar;
    public Button btnFirmar;
    public EditText observation_text;
    /**
     * Draws the finger's strokes as one blue Path, 5 px wide, redrawn whole on every invalidate.
     */
    public final class SignatureView extends View {

        public final Path path = new Path();
        public Paint paint;
        public float lastX;
        public float lastY;
        public SignatureView(Context context) {
            super(context);

        }

        @Override
        public final void onDraw(Canvas canvas) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            paint.setColor(Color.BLUE);
            canvas.drawPath(path, paint);
        }
        @Override
        public final boolean onTouchEvent(MotionEvent event) {
            lastX = event.getX();
            lastY = event.getY();
            // A down starts a new sub-path so separate strokes are not joined, a move adds a
            // straight segment, and an up moves the pen without drawing.
            if(event.getAction()== MotionEvent.ACTION_DOWN)
            {
                firma = true;
                path.moveTo(lastX,lastY);
            }
            if (event.getAction()== MotionEvent.ACTION_MOVE)
                path.lineTo(lastX, lastY);
            if(event.getAction()== MotionEvent.ACTION_UP)
                path.moveTo(lastX,lastY);
            invalidate();
            // Consuming the down event is what lets the view receive the following move and up
            // events.
            return true;
        }
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_firma_activity, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //recargar
        if (id == R.id.recargar) {
            // The reload item wipes both the drawn signature and any loaded one.
            resetCanvas();
        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firma);

        if(!getResources().getBoolean(R.bool.isTablet)){
            this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        btnFirmar = (Button) findViewById(R.id.btnFirmar);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        observation_text =(EditText)findViewById(R.id.etObservacion);

        r = (RelativeLayout) findViewById(R.id.llCanvas);
        image = (ImageView)findViewById(R.id.imgFirmaGuardada);

        r.setDrawingCacheEnabled(true);

        UsuarioModel usuarioModel = (UsuarioModel) getIntent().getParcelableExtra("usuario");
        title=getIntent().getStringExtra("titulo");
        requireSignature=getIntent().getStringExtra("confir");
        requireObservation=getIntent().getStringExtra("conobs");
        requireRating=getIntent().getStringExtra("conval");
        signature=getIntent().getStringExtra("firma");
        observation=getIntent().getStringExtra("observacion");
        rating=getIntent().getStringExtra("valoracion");

        if(requireRating.equals("1")){
            ratingBar.setVisibility(View.VISIBLE);
            findViewById(R.id.tvValoracion).setVisibility(View.VISIBLE);

        }else{
            findViewById(R.id.tvValoracion).setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        }
        if(requireObservation.equals("1")){
            observation_text.setVisibility(View.VISIBLE);
            findViewById(R.id.etObservacionLayout).setVisibility(View.VISIBLE);

        }else{
            observation_text.setVisibility(View.GONE);
            findViewById(R.id.etObservacionLayout).setVisibility(View.GONE);
        }


        if(requireSignature.equals("1")){
            findViewById(R.id.rlFirma).setVisibility(View.VISIBLE);


        }else{
            firma=true;
            findViewById(R.id.rlFirma).setVisibility(View.GONE);

        }

        // Creates the first SignatureView. This also clears firma and sets RESULT_CANCELED, so
        // leaving without submitting reports a cancel.
        resetCanvas();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(title.equals(""))
            toolbar.setTitle("Nueva Tarea");
        else
            toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new com.gartevik.glisergo.FinishActivityClickListener4(this));




        btnFirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // The signature check applies only when "confir" is "1"; the observation check
                // applies only when "conobs" is "1" and the text is empty.
                if (!firma && requireSignature.equals("1")) {
                    Toast.makeText(FirmaActivity.this, "La firma es necesaria", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (UiHelpers.textEquals(observation_text,"") && requireObservation.equals("1")) {
                    Toast.makeText(FirmaActivity.this, "La observación es necesaria", Toast.LENGTH_SHORT).show();
                    return;
                }


                r.setDrawingCacheEnabled(true);
                r.buildDrawingCache();
                // Everything drawn inside llCanvas at this moment ends up in the image.
                Bitmap bm = r.getDrawingCache();


                ByteArrayOutputStream baos=new  ByteArrayOutputStream();
                Bitmap bm2 = Bitmap.createBitmap(bm);

                // PNG is lossless, so the quality value 100 has no effect on it.
                bm2.compress(Bitmap.CompressFormat.PNG,100, baos);
                byte[] byteArrayImage = baos.toByteArray();


                String encodedImage="";

                // Base64.DEFAULT breaks the output into lines, so the receiver gets a string with
                // newlines.
                encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);




                Intent intent = new Intent();
                intent.putExtra("encodedImage", encodedImage);
                // The rating is rounded to whole stars, e.g. 3.5 becomes 4, and sent as an int.
                intent.putExtra("valoracion",Math.round(ratingBar.getRating()));
                intent.putExtra("observacion",observation_text.getText().toString());
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        if(signature!=null&&!signature.equals("")) {
            // Spaces are turned back into '+', a Base64 character, before decoding.
            byte[] decodedString = Base64.decode(signature.replaceAll(" ", "+"), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            image.setImageBitmap(decodedByte);
            firma = true;
        }
        if(observation!=null&&!observation.equals("")) {
            observation_text.setText(observation);


        }
        if(rating!=null&&!rating.equals("")) {

            // The stored rating is trimmed and parsed as a float, e.g. " 4 " shows four stars.
            ratingBar.setRating(Float.valueOf(rating.trim()));
        }





    }

    /**
     * Clears any loaded signature, removes the old SignatureView and adds a new, empty one filling
     * the canvas layout.
     */
    public final void resetCanvas(){
        setResult(RESULT_CANCELED);
        firma=false;
        image.setImageBitmap(null);
        if(v!=null)
            r.removeView(v);
        v  = new SignatureView(this);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(l);
        r.addView(v);
    }

}
