/*
 * Edits a nickname: the "name" extra pre-fills the text field, the clear icon empties it, and
 * saving returns the current text under "name" with result code 1 before calling Util.back.
 * initDatas writes into title and edit_change_name, so initViews must have run first.
 */
package com.example.mrluo.spa.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

/*修改昵称*/
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back ;

    private TextView title ;

    private ImageView clear_img ;

    private EditText edit_change_name ;

    private TextView text_saveInfo ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_change_name);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title_all);
        clear_img = findViewById(R.id.clear_img);
        edit_change_name = findViewById(R.id.edit_change_name);
        text_saveInfo = findViewById(R.id.text_saveInfo);

    }

    private Bundle bundle = null ;

    @Override
    protected void initDatas() {
        title.setText("修改昵称");
        bundle = getIntent().getExtras();
        // A missing or empty "name" leaves the field as the layout set it.
        if(bundle.getString("name") != null && !bundle.getString("name").toString().equals("")){
            edit_change_name.setText(bundle.getString("name"));
        }
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        clear_img.setOnClickListener(this);
        text_saveInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_saveInfo :
                Intent intent = new Intent();
                // Whatever is in the field is returned, including an empty string after the clear
                // icon was used.
                intent.putExtra("name" , edit_change_name.getText().toString());
                // setResult only records the result; the caller gets it when this activity
                // finishes.
                setResult(1 , intent) ;
                Util.back();
                break ;
            case R.id.clear_img :
                edit_change_name.getText().clear();
                break ;
            case R.id.back :
                Util.back();
                break ;
        }
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default back handling, so this path sets no result of its own.
        super.onBackPressed();
    }
}
