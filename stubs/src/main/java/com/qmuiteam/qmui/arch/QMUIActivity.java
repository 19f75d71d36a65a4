// Replacement for QMUI arch's QMUIActivity (com.qmuiteam.qmui.arch), written from the app's
// callers: the activity base the app's screens extend.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {
}
