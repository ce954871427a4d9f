/*
 * Shows a shop's comments as rows of the item_comment layout: ViewHolder finds five text views,
 * four photo views, the reply and photo containers and a round head image once, and
 * onBindViewHolder fills them from the comment at each position. The created time is reparsed into
 * a numeric form, photo and avatar file names are appended to URL_Addr.IMG_URL and loaded with
 * Glide, and the string "1" serves as the no-value marker for the photo list, the user photo and
 * the reply. Tapping one of the four photo views opens BigImageActivity with the matching file
 * name in the imgUrl extra.
 */
package com.example.mrluo.spa.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.CommentListUtils;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.view.RoundImageViewByXfermode;
import com.example.mrluo.spa.views.BigImageActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 评论列表适配器
 */
public class RecyclerViewCommentAdapter extends RecyclerView.Adapter<RecyclerViewCommentAdapter.ViewHolder> {
    private Context context;
    /**
     * Shared by every photo tap; each listener puts a new Intent here before filling and starting
     * it.
     */
    private Intent intent;
    private List<CommentListUtils.CommentListBean> commentList;
    private ImageClick1 imageClick1;
    private ImageClick2 imageClick2;
    private ImageClick3 imageClick3;
    private ImageClick4 imageClick4;
    /**
     * Holds the last parsed created time; a failed parse neither reassigns it nor changes the time
     * text.
     */
    private Date date = null;
    /**
     * Parses created times in the English "MMM d, yyyy h:m:s a" form, where h is the 1-12 hour; a
     * string in any other shape throws ParseException.
     */
    private SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
    /**
     * Output form for the comment time on a 24-hour clock, so a parsed 3 PM becomes 15 in the HH
     * field.
     */
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Split photo names of the last bound comment, shared across binds.
     */
    private String [] imgUrl;
    private String imaPath;
    /**
     * The list is kept by reference and its current size drives getItemCount.
     */
    public RecyclerViewCommentAdapter(Context context, List<CommentListUtils.CommentListBean> commentList) {
        this.context = context;
        this.commentList = commentList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textViews[0].setText(commentList.get(position).getName());
//		需要对时间进行格式的转换
        try {
            // If the created string does not match, the exception is printed and the time view
            // keeps whatever text the row view showed before.
            date = simpleDateFormat3.parse(commentList.get(position).getCreated());
            holder.textViews[1].setText(simpleDateFormat2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.textViews[2].setText(commentList.get(position).getMessage());
        holder.textViews[3].setText(commentList.get(position).getStars()+"");
//		先判断是否有评论图片
        if(commentList!=null) {
            // The value is concatenated with "" first so the check runs on its string form; "1"
            // means the comment has no photos and hides the whole photo row.
            if (!(commentList.get(position).getPhotolists() + "").equals("1")) {

                holder.ll_img.setVisibility(View.VISIBLE);
                // Views for photos this comment does not have stay hidden.
                for (ImageView imageView : holder.imageViews) {
                    imageView.setVisibility(View.GONE);
                }
                // Each split name i is paired with photo view i by the nested loop, so
                // "a.jpg,b.jpg,c.jpg" shows views 0 to 2 and leaves view 3 hidden; names past the
                // fourth match no view and are skipped.
                if ((commentList.get(position).getPhotolists() + "").contains(",")) {
                    imgUrl = commentList.get(position).getPhotolists().split(",");
                    for (int i = 0; i < imgUrl.length; i++) {
                        for (int j = 0; j < holder.imageViews.length; j++) {
                            if (i == j) {
                                holder.imageViews[j].setVisibility(View.VISIBLE);
                                Glide.with(context).load(URL_Addr.IMG_URL + imgUrl[i]).placeholder(R.drawable.logo)
                                        .dontAnimate().into(holder.imageViews[j]);
                            }
                        }
                    }
                } else {
                    // Without a comma the whole string is one file name and goes into the first
                    // view only.
                    holder.imageViews[0].setVisibility(View.VISIBLE);
                    Glide.with(context).load(URL_Addr.IMG_URL + commentList.get(position).getPhotolists()).placeholder(R.drawable.logo)
                            .dontAnimate().into(holder.imageViews[0]);
                }
            } else {
                holder.ll_img.setVisibility(View.GONE);
            }
        }
        // The value "1" means no user photo, so the logo resource is set directly with no network
        // request, once a load started for this view's earlier row is cleared.
        if(!commentList.get(position).getUserphoto().equals("1")){
            Glide.with(context).load(URL_Addr.IMG_URL + commentList.get(position).getUserphoto()).placeholder(R.drawable.logo)
                    .dontAnimate().into(holder.comment_head_img);
        }else{
            Glide.clear(holder.comment_head_img);
            holder.comment_head_img.setImageResource(R.drawable.logo);
        }

        // A null reply or the string "1" hides the reply block; any other value is shown in the
        // fifth text view.
        if (commentList.get(position).getHuifu()==null||commentList.get(position).getHuifu().toString().equals("1")){
            holder.ll_huifu.setVisibility(View.GONE);
        }else{
            holder.ll_huifu.setVisibility(View.VISIBLE);
            holder.textViews[4].setText(commentList.get(position).getHuifu());
        }
        // Each photo view gets a new listener on every bind, replacing the one from the row it
        // showed before, so a tap refers to this position's comment.
        holder.imageViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent();
                // With a single photo the whole photo list string is passed as the url; otherwise
                // the first entry of this comment's list is passed.
                if(!commentList.get(position).getPhotolists().contains(",")){
                    intent.putExtra("imgUrl",commentList.get(position).getPhotolists());
                }else{
                    intent.putExtra("imgUrl",commentList.get(position).getPhotolists().split(",")[0]);
                }
                intent.setClass(context, BigImageActivity.class);
                context.startActivity(intent);
            }

        });
        // Takes the second comma-separated name; this view is shown only for photo lists with at
        // least two entries.
        holder.imageViews[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent();
                // Reads this comment's photo list at tap time.
                intent.putExtra("imgUrl",commentList.get(position).getPhotolists().split(",")[1]);
                intent.setClass(context, BigImageActivity.class);
                context.startActivity(intent);
            }
        });
        // The third and fourth photo views follow the same pattern with split indices 2 and 3.
        holder.imageViews[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.putExtra("imgUrl",commentList.get(position).getPhotolists().split(",")[2]);
                intent.setClass(context, BigImageActivity.class);
                context.startActivity(intent);
            }
        });
        holder.imageViews[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.putExtra("imgUrl",commentList.get(position).getPhotolists().split(",")[3]);
                intent.setClass(context, BigImageActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }
    /**
     * Text views are looked up in textViewIds order, so index 0 is the name, 1 the time, 2 the
     * message, 3 the star count and 4 the reply, matching the indices onBindViewHolder writes to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView []textViews = new TextView[5];
        private int [] textViewIds={R.id.comment_name,R.id.comment_time,R.id.comment_message,
                R.id.num_comment,R.id.huifu_content};
        /**
         * Four photo slots cap how many comment photos one row can show.
         */
        private ImageView []imageViews= new ImageView[4];
        private int [] imageViewIds={R.id.upload_img_1,R.id.upload_img_2,R.id.upload_img_3,
                R.id.upload_img_4} ;
        private LinearLayout ll_img;
        private LinearLayout ll_huifu;
        private RoundImageViewByXfermode comment_head_img;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_img=(LinearLayout) itemView.findViewById(R.id.ll_img);
            ll_huifu=(LinearLayout) itemView.findViewById(R.id.ll_huifu);
            comment_head_img=(RoundImageViewByXfermode) itemView.findViewById(R.id.comment_head_img);
            for (int i=0;i<textViews.length;i++){
                textViews[i]=(TextView) itemView.findViewById(textViewIds[i]);
            }
            for (int i=0;i<imageViews.length;i++){
                imageViews[i]=(ImageView) itemView.findViewById(imageViewIds[i]);
            }

        }
    }
    //	接口
    public interface ImageClick1{
        /**
         * Takes the position of a comment; setImageClick1 to setImageClick4 each store one
         * listener in the matching field.
         */
        void imageClick1(int position);
    }
    public void setImageClick1(ImageClick1 imageClick1){

        this.imageClick1=imageClick1;
    }
    public interface ImageClick2{
        void imageClick2(int position);
    }
    public void setImageClick2(ImageClick2 imageClick2){
        this.imageClick2=imageClick2;
    }
    public interface ImageClick3{
        void imageClick3(int position);
    }
    public void setImageClick3(ImageClick3 imageClick3) {
        this.imageClick3 = imageClick3;
    }
    public interface ImageClick4{
        void imageClick4(int position);
    }
    public void setImageClick4(ImageClick4 imageClick4){
        this.imageClick4=imageClick4;
    }
}
