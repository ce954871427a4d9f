/*
 * Builds a five-star rating row. The one- and two-argument constructors inflate the star_bar
 * layout into this LinearLayout, fill imageViews from imgIds by index, and give each star its own
 * click listener. Tapping star i reports a score of i+1 to the OnClick callback, then repaints
 * every star up to and including i pink and the rest gray.
 */
package com.example.mrluo.spa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.mrluo.spa.R;

public class StarBar extends LinearLayout {

    /**
     * Holds the stars in the same order as imgIds, so an array index is also the star's position.
     */
    private ImageView[] imageViews = new ImageView[5];

    /**
     * Order matters: the position of an id in this array becomes score minus one.
     */
    private int[] imgIds = {R.id.imga, R.id.imgb, R.id.imgc, R.id.imgd, R.id.imge};

    private OnClick onclick;


    public StarBar( Context context) {
        super(context);
         init( context,null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StarBar( Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.star_bar,this);
        for(int i =0 ;i< imageViews.length;i++){
            imageViews[i] = (ImageView) findViewById(imgIds[i]);
            imageViews[i].setOnClickListener(new imgListener());
        }

    }

    public void setOnClick(OnClick onclick){

        this.onclick = onclick;
    }


    public interface OnClick {
        void onClick(int score);
    }

    public class imgListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            // Matches the clicked view's id against imgIds to find its position, because the same
            // listener class serves all five stars.
            for (int i = 0; i < imgIds.length; i++) {
                if (view.getId() == imgIds[i]) {
                    onclick.onClick(i+1);
                    for(int j = 0;j<imageViews.length;j++){
                        // Tapping the third star gives i = 2 and a score of 3, so stars 0 to 2
                        // turn pink and stars 3 and 4 turn gray.
                        if(j<=i){
                            imageViews[j].setImageResource(R.drawable.comment_pink);
                        }else {
                            imageViews[j].setImageResource(R.drawable.comment_gray);
                        }
                    }
                }
            }

        }
    }

}
