/*
 * Shows seventeen numbered buttons for the user's body condition and pre-checks the ones listed in
 * the comma-separated "conditions" extra. On save it returns the checked numbers to the caller
 * under "sureCheck" with result code 3. The button at array index i always stands for the number
 * i+1, both when reading the extra and when building the reply. initDatas reads title and
 * radioButtons, so initViews must have filled them first.
 */
package com.example.mrluo.spa.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

/*选择体质*/
public class BodyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back ;

    private TextView title ;

    /**
     * Sized to match radioButtonIds. initViews fills slot i from radioButtonIds[i], so both arrays
     * must keep the same length and order.
     */
    private RadioButton[] radioButtons = new RadioButton[17];

    private int[] radioButtonIds = {
            R.id.radio_button_1,R.id.radio_button_2,R.id.radio_button_3,
            R.id.radio_button_4,R.id.radio_button_5,R.id.radio_button_6,
            R.id.radio_button_7,R.id.radio_button_8,R.id.radio_button_9,
            R.id.radio_button_10,R.id.radio_button_11,R.id.radio_button_12,
            R.id.radio_button_13,R.id.radio_button_14,R.id.radio_button_15,
            R.id.radio_button_16,R.id.radio_button_17
    } ;

    private TextView text_saveInfo ;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_body);
    }

    @Override
    protected void initViews() {
        title = findViewById(R.id.title_all);
        back = findViewById(R.id.back);
        text_saveInfo = findViewById(R.id.text_saveInfo);
        for(int i = 0;i<radioButtons.length;i++){
            radioButtons[i] = findViewById(radioButtonIds[i]);
        }
    }
    /**
     * Starts empty so the equals check in initDatas never sees null when the extra is
     * absent or empty.
     */
    private String conditions = "" ;

    private String[] conditionsArr ;

    private Bundle bundle ;

    @Override
    protected void initDatas() {
        title.setText("身体状况");
        bundle = getIntent().getExtras();
        if(bundle.getString("conditions") != null && !bundle.getString("conditions").equals("")){
            conditions = bundle.getString("conditions") ;
        }
        // ",2,5" becomes ["", "2", "5"]; a single value such as "3" becomes ["3"].
        if(!conditions.equals("")){
            conditionsArr = conditions.split(",");
        }
        if(conditionsArr != null){
            for(int i = 0 ;i<radioButtons.length;i++){
                for(int j = 0;j<conditionsArr.length;j++){
                    String e = conditionsArr[j] ;
                    // Empty pieces come from a leading comma, which sureChecked produces when box
                    // 1 is unchecked; skipping them keeps parseInt from throwing. Non-empty pieces
                    // must be integers.
                    if(!conditionsArr[j].equals("")) {
                        // For ",2,5", i=1 matches 2 and i=4 matches 5, so the second and fifth
                        // buttons are checked. Numbers outside 1..17 match nothing.
                        if (Integer.parseInt(e) == i + 1) {
                            radioButtons[i].setChecked(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        text_saveInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_saveInfo :
                Intent intent = new Intent() ;
                // The caller receives the string built by sureChecked with result code 3; finish
                // closes this screen so the result is delivered.
                intent.putExtra("sureCheck" , sureChecked());
                setResult(3 , intent);
                finish();
                break ;
            case R.id.back:
                Util.back();
                break ;
        }
    }

    /**
     * Builds the reply by appending "," and the number for each checked button in order. Boxes 2
     * and 5 give ",2,5", boxes 1 and 3 give "1,3", and no boxes give an empty string. Only box 1
     * avoids the leading comma.
     */
    private String sureChecked(){
        String strBack = "";
        if(radioButtons[0].isChecked()){
            strBack = "1";
        }
        if(radioButtons[1].isChecked()){
            strBack = strBack + "," + "2";
        }
        if(radioButtons[2].isChecked()){
            strBack = strBack + "," + "3";
        }
        if(radioButtons[3].isChecked()){
            strBack = strBack + "," + "4";
        }
        if(radioButtons[4].isChecked()){
            strBack = strBack + "," + "5";
        }
        if(radioButtons[5].isChecked()){
            strBack = strBack + "," + "6";
        }
        if(radioButtons[6].isChecked()){
            strBack = strBack + "," + "7";
        }
        if(radioButtons[7].isChecked()){
            strBack = strBack + "," + "8";
        }
        if(radioButtons[8].isChecked()){
            strBack = strBack + "," + "9";
        }
        if(radioButtons[9].isChecked()){
            strBack = strBack + "," + "10";
        }
        if(radioButtons[10].isChecked()){
            strBack = strBack + "," + "11";
        }
        if(radioButtons[11].isChecked()){
            strBack = strBack + "," + "12";
        }
        if(radioButtons[12].isChecked()){
            strBack = strBack + "," + "13";
        }
        if(radioButtons[13].isChecked()){
            strBack = strBack + "," + "14";
        }
        if(radioButtons[14].isChecked()){
            strBack = strBack + "," + "15";
        }
        if(radioButtons[15].isChecked()){
            strBack = strBack + "," + "16";
        }
        if(radioButtons[16].isChecked()){
            strBack = strBack + "," + "17";
        }
        return strBack ;
    }
}
