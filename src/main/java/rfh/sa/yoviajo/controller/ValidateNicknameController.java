/*
 * Looks a nickname up among all children of nicknames with one read. It reports through
 * UserOptionsListener.findNickname whether any child's nickname value equals it exactly.
 */
package rfh.sa.yoviajo.controller;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import rfh.sa.yoviajo.utilities.services.UserOptionsListener;

public class ValidateNicknameController {

    public void validateNickname(final String nickname, final UserOptionsListener listener, DatabaseReference firebase) {
        firebase.child("nicknames").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean existe = false;
                // The whole nicknames node is downloaded and scanned in order, and the scan stops
                // at the first exact, case-sensitive match.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String nick = snapshot.child("nickname").getValue(String.class);
                    if (nickname.equals(nick)) {
                        existe = true;
                        break;
                    }
                }
                listener.findNickname(existe);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read reports the name as not taken, so createNickname goes on to
                // write it.
                listener.findNickname(false);
            }
        });
    }
}
