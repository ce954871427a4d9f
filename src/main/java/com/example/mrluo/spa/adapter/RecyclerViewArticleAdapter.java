/*
 * Binds article rows of title, message and cover image, and reports row taps to a listener set
 * from outside. The photo field may hold several paths separated by commas, and only the first is
 * shown as the cover. Each tap is forwarded with the row's bound position to the OnClick callback,
 * so setOnClick has to be called before rows can be tapped.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.ArticleUtil;
import com.example.mrluo.spa.utils.URL_Addr;

import java.util.List;

public class RecyclerViewArticleAdapter extends RecyclerView.Adapter<RecyclerViewArticleAdapter.ViewHolder> {

    private List<ArticleUtil.RowsBean> articleList;
    private Context context;
    /**
     * Scratch array for split photo paths, overwritten on every bind whose photo field contains a
     * comma.
     */
    private String[]img;

    public RecyclerViewArticleAdapter(Context context, List<ArticleUtil.RowsBean> articleList) {
        this.context = context;
        this.articleList = articleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_collect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.title_article.setText(articleList.get(position).getTitle());
        holder.article_message.setText(articleList.get(position).getMessage());
        // For example "a.jpg,b.jpg" splits into two paths and only the image base URL plus "a.jpg"
        // is loaded; a value without a comma is used whole as one path.
        if (articleList.get(position).getPhoto().contains(",")) {
            img = articleList.get(position).getPhoto().split(",");
            Glide.with(context).load(URL_Addr.IMG_URL+img[0]).placeholder(R.drawable.spa).dontAnimate().into(holder.title_img);
        }else {

            Glide.with(context).load(URL_Addr.IMG_URL+articleList.get(position).getPhoto())
                    .placeholder(R.drawable.spa).dontAnimate().into(holder.title_img);
        }

        // A fresh listener is attached on every bind, replacing the recycled row's previous one,
        // and it captures the position given to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_article, article_message;
        ImageView title_img;
        public ViewHolder(View itemView) {
            super(itemView);
            title_article = (TextView)itemView.findViewById(R.id.title_article);
            article_message = (TextView)itemView.findViewById(R.id.article_message);
            title_img = (ImageView)itemView.findViewById(R.id.title_img);
        }
    }

    public interface OnClick {
        public void onClick(int position);
    }

    /**
     * Receiver of row taps; it stays null until setOnClick is called.
     */
    private OnClick onClick;

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }
}
