/*
 * Shows sticker sets as tabs above a four-column sticker grid. Opening the view calls
 * getStickerSet, which asks the web service for the sets only while the static cache is empty;
 * initStickers then builds the adapter and one tab per set. Changing tabs swaps the adapter's
 * stickers. Sticker taps update selectedSticker and are passed on to the callback given to
 * setCallback, and a null selection closes the enlarged popup through the adapter.
 */
package net.evvotec.app.tcapp.Sticker;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import net.evvotec.app.tcapp.R;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.response.GetEpgStickerSetResponse;
import net.evvotec.app.tcapp.databinding.FragmentStickerBinding;
import net.evvotec.lib.CommonAppInterface;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerFragment extends Fragment {
	public StickerFragment() {
	}

	StickerAdapter.StickerClickCallback callback;
	/**
	 * Static, so the fetched sets outlive this fragment and later instances build their tabs
	 * without a new request.
	 */
	static List<StickerSetModel> stickerSetModels;
	private StickerModel selectedSticker;
	FragmentStickerBinding binding;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker, container, false);
		getStickerSet();
		return binding.getRoot();
	}

	private void getStickerSet() {
		if (stickerSetModels == null || stickerSetModels.isEmpty()) {
			if (getActivity() instanceof CommonAppInterface) {
				((CommonAppInterface) getActivity()).showWorkingBar();
			}
			WebAppServer.INSTANCE.createService().getEpgStickerSets(new JSONObject()).enqueue(new Callback<GetEpgStickerSetResponse>() {
				@Override
				public void onResponse(Call<GetEpgStickerSetResponse> call, Response<GetEpgStickerSetResponse> response) {
					if (getActivity() instanceof CommonAppInterface) {
						((CommonAppInterface) getActivity()).hideWorkingBar();
					}
					// Only a successful response with a body fills the cache; after a failure or
					// an error code it stays empty, so the next onCreateView asks again.
					if (response.isSuccessful() && response.body() != null) {
						stickerSetModels = response.body().getStickerSetModels();
						initStickers();
					}
				}

				@Override
				public void onFailure(Call<GetEpgStickerSetResponse> call, Throwable t) {
					if (getActivity() instanceof CommonAppInterface) {
						((CommonAppInterface) getActivity()).hideWorkingBar();
					}
				}
			});
		} else {
			initStickers();
		}
	}

	public StickerModel getSelectedSticker() {
		return selectedSticker;
	}

	/**
	 * The adapter reports null when its popup is dismissed; that report arrives here and also
	 * closes any popup still held.
	 */
	public void setSelectedSticker(StickerModel selectedSticker) {
		this.selectedSticker = selectedSticker;
		if (selectedSticker == null) {
			dismissPopUpSticker();
		}
	}

	public void setCallback(StickerAdapter.StickerClickCallback callback) {
		this.callback = callback;
	}

	StickerAdapter adapter;

	/**
	 * False when no adapter exists yet or no popup was open.
	 */
	public boolean dismissPopUpSticker() {
		return adapter != null && adapter.dismissPopUpSticker();
	}

	private void initStickers() {
		// The request answers asynchronously, so by then the fragment may be detached or the
		// activity closing; in that case no views are built.
		if (getContext() == null || getActivity().isFinishing() || stickerSetModels == null || stickerSetModels.isEmpty()) {
			return;
		}
		TabLayout tabs = binding.tabs;
		// Starts on the first set to match the tab selected by default; an empty list from the
		// server returns above.
		adapter = new StickerAdapter(getContext(), stickerSetModels.get(0).getStickers(), new StickerAdapter.StickerClickCallback() {
			@Override
			public void onStickerClick(StickerModel sticker, boolean alwaysShowing) {
				// setCallback must have been called before any sticker tap, because the outer
				// callback is invoked without a null check; it receives the stored selection,
				// which equals sticker.
				setSelectedSticker(sticker);
				callback.onStickerClick(selectedSticker, alwaysShowing);
			}
		});
		binding.recyclerView.setAdapter(adapter);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 4);
		binding.recyclerView.setLayoutManager(mLayoutManager);

		// The indicator height is given in pixels.
		tabs.setSelectedTabIndicatorHeight(5);
		tabs.setSelectedTabIndicatorColor(Color.BLACK);

		int size = (int) getResources().getDimension(R.dimen.icon_large_size);
		// One tab per set, in list order, so a tab's position is the index of its set in
		// stickerSetModels.
		for (int i = 0; i < stickerSetModels.size(); i++) {
			LinearLayout tabHelperLL = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_sticker, null);
			ImageView tabImage = (ImageView) tabHelperLL.findViewById(R.id.tabImage);
			tabImage.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			Glide.with(this).load(stickerSetModels.get(i).getImageUrl()).override(getResources().getDimensionPixelSize(R.dimen.icon_large_size),getResources().getDimensionPixelSize(R.dimen.icon_large_size)).into(tabImage);
			TabLayout.Tab tab = tabs.newTab();
			tab.setCustomView(tabHelperLL);
			tabs.addTab(tab);
		}
		// Registered only after all tabs are added, so the automatic selection of the first tab
		// does not reach it; only later selections do.
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Replaces the grid with the selected set's stickers and redraws every cell.
				adapter.setData(stickerSetModels.get(tab.getPosition()).getStickers());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}
}
