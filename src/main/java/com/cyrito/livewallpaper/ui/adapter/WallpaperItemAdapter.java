/*
 * Shows wallpaper entries as cards in a RecyclerView and turns taps on a card's buttons into
 * either a preview or a direct wallpaper change. Each card shows a name, a text and a cover image.
 * Tapping the card reveals an option panel, and tapping the panel hides it again. The apply and
 * preview buttons both start WallpaperTask with the item's model, and hide the panel after they
 * act. The task's second argument picks the path: null means preview, anything else means apply.
 * Applying hands the content to WallpaperContentHandler when the matching wallpaper service
 * already runs, and otherwise opens WallpaperPreview.
 */
package com.cyrito.livewallpaper.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyrito.livewallpaper.MyApplication;
import com.cyrito.livewallpaper.R;
import com.cyrito.livewallpaper.Value;
import com.cyrito.livewallpaper.core.Logger;
import com.cyrito.livewallpaper.handler.WallpaperContentHandler;
import com.cyrito.livewallpaper.model.WallpaperContent;
import com.cyrito.livewallpaper.model.WallpaperModel;
import com.cyrito.livewallpaper.ui.activity.WallpaperPreview;
import com.cyrito.livewallpaper.util.OtherUtils;

import java.io.File;
import java.util.ArrayList;

public class WallpaperItemAdapter extends RecyclerView.Adapter<WallpaperItemAdapter.ViewHolder> {

    /**
     * Taken from the parent of the first holder created, then reused for inflation and for every
     * Glide load. onBindViewHolder depends on onCreateViewHolder having set it first.
     */
    private Context context;

    /**
     * The list given to the constructor, held by reference. Items are looked up by adapter
     * position, so its order must match what the RecyclerView shows.
     */
    private ArrayList<WallpaperModel> wallpaperModels;

    public WallpaperItemAdapter(ArrayList<WallpaperModel> wallpaperModels) {
        this.wallpaperModels = wallpaperModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (context==null){
            context=viewGroup.getContext();
        }

        View view =LayoutInflater.from(context).inflate(R.layout.wallpaper_item_layout,viewGroup,false);
        final ViewHolder viewHolder=new ViewHolder(view);

        // Listeners are attached once per holder and read the position when clicked, so a recycled
        // holder acts on whichever item it shows at that moment.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.option_panel.getVisibility() == View.GONE) {
                    viewHolder.option_panel.setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.option_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.option_panel.getVisibility() == View.VISIBLE) {
                    viewHolder.option_panel.setVisibility(View.GONE);
                }
            }
        });
        viewHolder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=viewHolder.getAdapterPosition();
                WallpaperModel wallpaperModel=wallpaperModels.get(position);

                // Passing the model again as the second argument marks this as an apply request in
                // WallpaperTask.doInBackground.
                new WallpaperTask().execute(wallpaperModel,wallpaperModel);

                if (viewHolder.option_panel.getVisibility() == View.VISIBLE) {
                    viewHolder.option_panel.setVisibility(View.GONE);
                }
            }
        });
        viewHolder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=viewHolder.getAdapterPosition();
                WallpaperModel wallpaperModel=wallpaperModels.get(position);

                // A null second argument marks a preview request, which always opens
                // WallpaperPreview.
                new WallpaperTask().execute(wallpaperModel,null);

                if (viewHolder.option_panel.getVisibility() == View.VISIBLE) {
                    viewHolder.option_panel.setVisibility(View.GONE);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        WallpaperModel wallpaperModel=wallpaperModels.get(i);
        viewHolder.name.setText(wallpaperModel.name);
        viewHolder.content.setText(wallpaperModel.content);
        // The literal string "null" counts as a missing cover, so both cases fall back to the
        // bundled test1 drawable.
        if (wallpaperModel.cover_image == null || wallpaperModel.cover_image.equals("null")) {
            Glide.with(context).load(R.drawable.test1).into(viewHolder.cover_image);
        }
        //加载封面图
        else if (wallpaperModel.path_type == WallpaperModel.PATH_TYPE_PACKAGE) {
            // For package entries cover_image holds a resource id as decimal text; new Integer
            // throws NumberFormatException if the text is not numeric.
            Glide.with(context).load( new Integer(wallpaperModel.cover_image)).into(viewHolder.cover_image);
        }else {
            Logger.d("WallpaperItemAdapter","壁纸路径：" + wallpaperModel.cover_image);

            // Any other path type is read as a file system path.
            Glide.with(context).load(new File(wallpaperModel.cover_image)).into(viewHolder.cover_image);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        if (wallpaperModels!=null){
            return wallpaperModels.size();
        }else {
            return 0;
        }
    }

    /**
     * Holds the card's child views, each looked up once by id in the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;

        ImageView cover_image;

        TextView name;
        TextView content;

        Button apply;
        Button preview;

        FrameLayout option_panel;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView=itemView.findViewById(R.id.wallpaper_item_card_panel);
            cover_image=itemView.findViewById(R.id.wallpaper_cover_image);
            name=itemView.findViewById(R.id.wallpaper_name);
            content=itemView.findViewById(R.id.wallpaper_content);
            apply=itemView.findViewById(R.id.wallpaper_item_apply);
            preview=itemView.findViewById(R.id.wallpaper_item_preview);
            option_panel=itemView.findViewById(R.id.wallpaper_item_option);
        }
    }

    /**
     * Builds a WallpaperContent from the model's type, path type and path on a worker thread, then
     * applies or previews it. The result is false only when the content went straight to a running
     * service.
     */
    private class WallpaperTask extends AsyncTask<WallpaperModel,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(WallpaperModel... wallpaperModels) {

            // Only the first argument supplies the content; the second only selects the mode.
            WallpaperModel wallpaperModel=wallpaperModels[0];
            WallpaperContent wallpaperContent=new WallpaperContent();
            wallpaperContent.wallpaperType=wallpaperModel.wallpaperType;
            wallpaperContent.path_type=wallpaperModel.path_type;
            wallpaperContent.path=wallpaperModel.path;

            if (wallpaperModels[1]==null){
                Intent intent=new Intent(MyApplication.getContext(), WallpaperPreview.class);
                intent.putExtra("wallpaperContent",wallpaperContent);
                // The application context is used here rather than an activity context, so the
                // activity needs a task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent);
            }else {
                // Video content is checked against the video wallpaper service, and every other
                // type against the Live2D one.
                if (wallpaperContent.wallpaperType==WallpaperContent.WALLPAPERTYPE_VIDEO){
                    if (OtherUtils.isServiceRunning(MyApplication.getContext(),Value.wallpaperServiceName)){

                        // The service already runs, so the new content is handed over directly and
                        // no activity opens. Returning false makes onPostExecute show the toast.
                        WallpaperContentHandler.setWallpaperContent(wallpaperContent);
                        return false;
                    }else {
                        // Without a running service, the preview activity opens instead, the same
                        // as for a preview request.
                        Intent intent=new Intent(MyApplication.getContext(), WallpaperPreview.class);
                        intent.putExtra("wallpaperContent",wallpaperContent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }
                }else {
                    if (OtherUtils.isServiceRunning(MyApplication.getContext(),Value.live2dWallpaperServiceName)){
                        WallpaperContentHandler.setWallpaperContent(wallpaperContent);
                        return false;
                    }else {
                        Intent intent=new Intent(MyApplication.getContext(), WallpaperPreview.class);
                        intent.putExtra("wallpaperContent",wallpaperContent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.getContext().startActivity(intent);
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The toast appears only when content was applied directly; opening the preview
            // activity shows nothing.
            if (!result){
                Toast.makeText(MyApplication.getContext(),"设置成功",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
