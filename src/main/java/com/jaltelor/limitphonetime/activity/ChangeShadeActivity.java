/*
 * Shows the images of CurrentShadeActivity.DefaultImgArray in a three-column grid with one marked
 * as picked, and saves the picked index to shared preferences when the back view is tapped. The
 * SEL_INDEX extra sets the starting mark, and taps on grid items move it inside the adapter. The
 * back click reads the adapter's selIndex, stores it under the SEL_KEY extra's key and finishes.
 * findView must run before setListener, because the listener reads mAdapter and mBack, which
 * findView assigns.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ChangeShadeActivity extends Activity {
    /**
     * Intent extra holding the index that starts out marked.
     */
    public static final String SEL_INDEX = "SEL_INDEX";
    /** The setting the pick is stored under; SEL_SHADE_BG when the extra is absent. */
    public static final String SEL_KEY = "SEL_KEY";

    private TextView mTitle;
    private ImageView mBack;
    private RecyclerView mRecycler;

    private GeneralAdapter mAdapter;
    /**
     * Images are kept only in a memory cache, downsampled by an integer factor and decoded as
     * RGB_565 to cut their memory use.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            // 缓存图片到内存
            .cacheInMemory(true)
            // 不缓存SDCard
            .cacheOnDisk(false)
            //压缩 不大于屏幕大小
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            //防闪烁
            .resetViewBeforeLoading(false)
            // 设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an index inside the image array is saved. If the starting extra was out of
                // range and nothing was tapped, the setting is left unchanged and the screen just
                // closes.
                int selIndex = mAdapter.selIndex;
                if (selIndex >= 0 && selIndex < CurrentShadeActivity.DefaultImgArray.length) {
                    SharedPreferences sp = GlobalApplication.getInstance().getSp();
                    SharedPreferences.Editor edit = sp.edit();
                    String key = getIntent().getStringExtra(SEL_KEY);
                    // The index is stored as a string, so a pick of 2 is written as "2"; commit
                    // writes synchronously before finish closes the screen.
                    edit.putString(key == null ? "SEL_SHADE_BG" : key,  "" + selIndex);
                    edit.commit();
                }


                finish();
            }
        });
    }

    private void findView() {
        setContentView(R.layout.change_shade_layout);

        mTitle = (TextView) findViewById(R.id.title_tv);
        mBack = (ImageView) findViewById(R.id.back_btn);
        mRecycler = (RecyclerView) findViewById(R.id.recy_view);

        // When the extra is absent, the first image starts marked.
        int selIndex = getIntent().getIntExtra(SEL_INDEX, 0);
        // The adapter keeps its own copy of the marked index, and the back listener reads it from
        // the adapter.
        mAdapter = new GeneralAdapter(getBaseContext(), CurrentShadeActivity.DefaultImgArray, selIndex);
        mRecycler.setAdapter(mAdapter);
        // Three columns, so with nine images the grid has three rows.
        mRecycler.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));

        mTitle.setText("选择图片");
    }

    public class GeneralAdapter extends RecyclerView.Adapter<GeneralAdapter.MyViewHolder> {
        Context context;
        int[] datas;
        /**
         * Marked position, changed by item taps and read by the back listener when saving.
         */
        int selIndex = 0;

        public GeneralAdapter(Context context, int[] datas, int selIndex) {
            this.context = context;
            this.datas = datas;
            this.selIndex  = selIndex;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.change_shade_item, null);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            String imageUri = "drawable://" + datas[position];
            imageLoader.displayImage(imageUri, holder.shadeImg, options);

            // Holders are reused, so every row must explicitly show or hide the mark; otherwise a
            // recycled row could keep a stale check.
            if (position == selIndex) {
                holder.selImg.setVisibility(View.VISIBLE);
            } else {
                holder.selImg.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. notifyDataSetChanged rebinds every
                    // row, so the old mark hides and the new one shows.
                    selIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.length;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView shadeImg;
            ImageView selImg;

            public MyViewHolder(View itemView) {
                super(itemView);
                shadeImg = itemView.findViewById(R.id.shade_img);
                selImg = itemView.findViewById(R.id.sel_img);
            }
        }
    }
}
