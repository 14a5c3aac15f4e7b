/*
 * Binds a list of report entries to RecyclerView rows. Each bind sets the row's name text at once
 * and starts its own background task that fetches and decodes the image. When decoding succeeds,
 * the task fills that row's ImageView. Row clicks are passed to an optional listener with the
 * bound position.
 */
package com.rendatra.medikahealthcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Shows each report as its image, loaded from the server off the UI thread, and its name.
 */
public class PrescriptionRecyclerViewAdapter extends RecyclerView.Adapter<PrescriptionRecyclerViewAdapter.ViewHolder> {
    Context context;
    List<PrescriptionGetDataAdapter> getDataAdapter;
    /**
     * May stay null, because setClickListner is optional; the click handler checks for null before
     * calling it.
     */
    ItemClickListner clickListner;

    public PrescriptionRecyclerViewAdapter(List<PrescriptionGetDataAdapter> getDataAdapter, Context context) {
        this.getDataAdapter = getDataAdapter;
        this.context = context;
    }

    public void setClickListner(ItemClickListner itemClickListner) {
        this.clickListner = itemClickListner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.prescription_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PrescriptionGetDataAdapter getDataAdapter1 = getDataAdapter.get(position);
        holder.reportName.setText(getDataAdapter1.getMname());
        // A new AsyncTask starts on every bind, including rebinds after scrolling. The row's text
        // is set right away, while its image appears only when the task finishes.
        new ImageLoaderClass(holder.reportImage).execute(getDataAdapter1.getImageServerUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListner != null) {
                    // Reports the position captured when the row was bound, which is why the
                    // parameter is declared final for the inner class.
                    clickListner.onClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getDataAdapter.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView reportImage;
        TextView reportName;

        ViewHolder(View itemView) {
            super(itemView);
            reportImage = (ImageView) itemView.findViewById(R.id.reportimage);
            reportName = (TextView) itemView.findViewById(R.id.reportname);
        }
    }

    /**
     * Static, so it holds no reference to the adapter, only to the single ImageView it was created
     * for.
     */
    private static class ImageLoaderClass extends AsyncTask<String, String, Bitmap> {
        ImageView imageView;

        ImageLoaderClass(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // URL.getContent() is cast to InputStream, and try-with-resources closes the stream
            // after decoding, whether decoding works or not.
            try (InputStream is = (InputStream) new URL(args[0]).getContent()) {
                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                // Any failure, such as a bad URL, a network error or a content type that is not a
                // stream, is printed and ends in a null result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A null result, from a failed fetch or from undecodable bytes, leaves the ImageView
            // showing whatever it already had.
            if (image != null) {
                imageView.setImageBitmap(image);
            }
        }
    }
}
