/*
 * Shows stickers as a grid of Glide-loaded images and, on a tap, opens an enlarged copy in a
 * PopupWindow over the tapped cell. The adapter keeps its own copy of the sticker list, which
 * setData refills. The StickerClickCallback hears three events: (sticker, false) when a cell is
 * tapped, (sticker, true) when the enlarged image is tapped, and (null, false) whenever the popup
 * is dismissed. The popup is kept in mPopUpSticker so that dismissPopUpSticker can close it from
 * outside.
 */
package net.evvotec.app.tcapp.Sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tcapp.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView =  (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
    public interface StickerClickCallback {
        void onStickerClick(StickerModel sticker, boolean alwaysShowing);
    }
    /**
     * Used by Glide to load the grid cells; popup loads use the tapped cell's own context.
     */
    Context context;
    private int lastSelectedPosition = -1;
    private PopupWindow mPopUpSticker = null;
    private StickerClickCallback callback;
    private List<StickerModel> stickerModels = new ArrayList<>();

    public StickerAdapter(Context context, List<StickerModel> stickerModels, StickerClickCallback callback) {
        setData(stickerModels);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Clears and refills the adapter-owned list instead of keeping the caller's list, so later
     * changes to the caller's list do not reach the adapter; a null argument throws from addAll.
     * The caller must still notify the adapter.
     */
    public void setData(List<StickerModel> stickerModels) {
        this.stickerModels.clear();
        this.stickerModels.addAll(stickerModels);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_imageview, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final StickerModel stickerModel = stickerModels.get(position);
        Glide.with(context).load(stickerModel.getImageUrl())
                .fitCenter()
                .into(viewHolder.imageView);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                lastSelectedPosition = position;
                callback.onStickerClick(stickerModels.get(position), false);
                // Each tap builds a fresh popup, and mPopUpSticker then points at the newest one.
                View popupView = LayoutInflater.from(viewHolder.itemView.getContext()).inflate(R.layout.sticker_imageview_popup, null);
                ImageView popupImage = (ImageView) popupView.findViewById(R.id.imageView);
                // The same dimension is used for both sides, so the popup is square, and Glide
                // loads the image at that pixel size.
                int width = (int) viewHolder.itemView.getContext().getResources().getDimension(R.dimen.avatar_huge_size);
                Glide.with(viewHolder.itemView.getContext()).load(stickerModel.getImageUrl()).override(width, width).into(popupImage);
                mPopUpSticker = new PopupWindow(popupView, width, width, false);
                mPopUpSticker.setTouchable(true);
                // Not focusable, so the screen behind keeps input focus; touches outside close the
                // popup, and the transparent background keeps the window invisible around the
                // image.
                mPopUpSticker.setFocusable(false);
                mPopUpSticker.setOutsideTouchable(true);
                mPopUpSticker.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // For example, with a 200 px popup over a cell whose image measures 120 px, the
                // popup's top sits (200 - 120) / 2 = 40 px above the cell's top.
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                // Show the enlarged sticker over the tapped item, centered vertically on it
                mPopUpSticker.showAtLocation(popupView, Gravity.NO_GRAVITY, location[0], location[1]-((width-viewHolder.imageView.getMeasuredHeight())/2));
                // Tapping the enlarged image reports the sticker with alwaysShowing true and then
                // dismisses the popup, which in turn fires the (null, false) report from the
                // dismiss listener.
                popupImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onStickerClick(stickerModels.get(position), true);
                        if (mPopUpSticker != null) {
                            mPopUpSticker.dismiss();
                        }
                    }
                });
                // Every dismissal, including outside touches and dismissPopUpSticker, reports a
                // null sticker so the caller can clear its selection.
                mPopUpSticker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        callback.onStickerClick(null, false);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // stickerModels is created at construction and never reassigned, so the count is simply
        // its size.
        return stickerModels == null || stickerModels.isEmpty() ? 0 : stickerModels.size();
    }

    /**
     * Returns true when a popup reference existed and was dismissed, and false otherwise; because
     * the reference is cleared, a second call returns false.
     */
    public boolean dismissPopUpSticker() {
        if (mPopUpSticker == null) {
            return false;
        } else {
            mPopUpSticker.dismiss();
            mPopUpSticker = null;
            return true;
        }
    }
}
