package com.example.mrluo.spa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.mrluo.spa.views.ChangeNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditProfileTest extends AppTest {

    @Test
    public void editedNicknameGoesBackToTheCaller() {
        ChangeNameActivity activity = Robolectric.buildActivity(ChangeNameActivity.class,
                new Intent().putExtra("name", "小美")).setup().get();
        EditText field = activity.findViewById(R.id.edit_change_name);
        assertEquals("小美", field.getText().toString());

        activity.findViewById(R.id.clear_img).performClick();
        field.setText("美美");
        activity.findViewById(R.id.text_saveInfo).performClick();

        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("美美", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }
}
