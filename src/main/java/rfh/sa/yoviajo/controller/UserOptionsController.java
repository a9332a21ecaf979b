/*
 * Keeps a signed-in user's nickname and game score in the Firebase Realtime Database.
 * createNickname builds a nickname from the user's name plus a random number and retries until
 * ValidateNicknameController finds it unused. It then stores the name under users, under nicknames
 * and in shared preferences, grants a one-time registration bonus and ends by reporting through
 * checkIfFavorites whether the favorites award exists. The other public methods each read a
 * counter under gamification/{userId} and the totalScore under nicknames/{userId}, then write back
 * updated values. Every path is a chain of single-value reads whose results arrive later, so
 * nothing is finished when a method returns.
 */
package rfh.sa.yoviajo.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.model.AuthenticationData;
import rfh.sa.yoviajo.utilities.ApplicationController;
import rfh.sa.yoviajo.utilities.services.CheckForUserOptionsListener;
import rfh.sa.yoviajo.utilities.services.UserOptionsListener;

public class UserOptionsController {

    private int random;
    private String delimiter = "[ ]+";
    private String[] seperateWords;
    private String name;
    /**
     * These are fields rather than locals. The nickname check callback reads newNickname from
     * here, so it writes whatever this instance generated last.
     */
    private String newNickname;
    private ValidateNicknameController nicknameController = new ValidateNicknameController();
    /**
     * Root reference of the database. Every path below is built from it, and it is also handed to
     * the nickname check.
     */
    private DatabaseReference firebase = FirebaseDatabase.getInstance().getReference();
    private Context context;
    AuthenticationData authData;


    public UserOptionsController(Context context) {
        this.context = context;
        // The user is captured once here, so every later path uses this user's id.
        authData = ApplicationController.getInstance().getAuthenticationData();
    }

    /**
     * With hasNickname true it goes straight to checkIfFavorites. Otherwise the listener is called
     * only after the name check, the writes and the gamification reads have all come back.
     */
    public void createNickname(final boolean hasNickname, final CheckForUserOptionsListener listener) {
        if (!hasNickname) {
            name = authData.getUserName();
            // Splits on runs of spaces and uses at most the first two words. Example: "Ana Maria
            // Lopez" with random 42 gives "Ana_Maria42", and "Ana" gives "Ana42".
            seperateWords = name.split(delimiter);
            // nextInt(998) yields 0 to 997, so the suffix runs from 1 to 998.
            random = new Random().nextInt(998) + 1;
            if (seperateWords.length > 1) {
                seperateWords[1].trim();
                newNickname = seperateWords[0] + "_" + seperateWords[1] + random;
            } else {
                newNickname = seperateWords[0] + random;
            }
            // The check result arrives asynchronously. On a taken name the method calls itself
            // again, drawing a fresh random suffix each time.
            nicknameController.validateNickname(newNickname, new UserOptionsListener() {
                @Override
                public void findNickname(boolean exists) {
                    if (!exists) {
                        // The nickname goes to three places: the user's record, local preferences
                        // under key "nickname", and nicknames/{userId}/nickname. That last path is
                        // the layout ValidateNicknameController scans for taken names.
                        DatabaseReference userRef = firebase.child("users").child(authData.getUserId())
                                .child("nickname");
                        userRef.setValue(newNickname);

                        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.login_prefs),
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("nickname", newNickname);
                        editor.apply();

                        DatabaseReference nicknamesRef = firebase.child("nicknames").child(authData.getUserId())
                                .child("nickname");
                        nicknamesRef.setValue(newNickname);


                        final DatabaseReference gamificationRef = firebase.child("gamification").child(authData.getUserId());

                        gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // register works as a once-only flag. It is set to 1 before the
                                // score is touched, and the 50-point bonus is added only while it
                                // is absent.
                                if (dataSnapshot.child("register").getValue() == null) {
                                    gamificationRef.child("register").setValue(1);
                                    //Score creation
                                    final DatabaseReference nicknameRef = firebase.child("nicknames")
                                            .child(authData.getUserId());
                                    nicknameRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                        int tempTotal;

                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // A missing total starts at 50; otherwise 50 is added
                                            // to the stored value, so 120 becomes 170.
                                            // checkIfFavorites runs after either branch.
                                            if (dataSnapshot.child("totalScore").getValue() == null) {
                                                nicknameRef.child("totalScore").setValue(50);
                                            } else {
                                                tempTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                                                tempTotal = tempTotal + 50;
                                                nicknameRef.child("totalScore").setValue(tempTotal);
                                            }
                                            checkIfFavorites(listener);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                        }
                                    });
                                } else {
                                    checkIfFavorites(listener);
                                }
                            }

                            // A cancelled read ends the chain here, and the listener never hears
                            // back.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    } else {
                        createNickname(hasNickname, listener);
                    }
                }
            }, firebase);
        } else {
            checkIfFavorites(listener);
        }
    }

    /**
     * Reports true unless gamification/{userId}/favorites is missing. The stored value itself is
     * not inspected, so any value counts.
     */
    public void checkIfFavorites(final CheckForUserOptionsListener listener) {
        final DatabaseReference gamRef = firebase.child("gamification").child(authData.getUserId());
        gamRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean hasFavorites = true;
                if(dataSnapshot.child("favorites").getValue() == null) {
                    hasFavorites = false;
                }
                listener.userHasFavorites(hasFavorites);
            }

            // If this read is cancelled, the listener is never called.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //User add favorites, add score, by NICKNAME

    public void setFavorites() {
        // Awards favorites only when users/{userId}/yoviajodata/favs holds a value: it sets
        // gamification favorites to 1 and adds 100 to totalScore, creating it as 100 if missing.
        // Nothing checks whether favorites was already 1, so each call made while favs exists adds
        // another 100.
        final DatabaseReference gamificationRef = firebase.child("gamification").child
                (authData.getUserId());

        final DatabaseReference userRef = firebase.child("users").child
                (authData.getUserId()).child("yoviajodata");

        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("favs").getValue() != null) {
                    gamificationRef.child("favorites").setValue(1);
                    final DatabaseReference nicknameRef = firebase.child("nicknames")
                            .child(authData.getUserId());
                    nicknameRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        int tempTotal;
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.child("totalScore").getValue() == null) {
                                nicknameRef.child("totalScore").setValue(100);
                            } else {
                                tempTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                                tempTotal = tempTotal + 100;
                                nicknameRef.child("totalScore").setValue(tempTotal);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    //User make a report, add score, by NICKNAME

    public void makeAReport()
    {
        // Two dependent reads: the report counter is incremented first, and then totalScore gets
        // 100. Example: report 3 and total 200 become 4 and 300, and on a first report both nodes
        // are created, as 1 and 100.
        final DatabaseReference gamificationRef = firebase.child("gamification").child
                (authData.getUserId());

        gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
            int temp;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("report").getValue() == null) {
                    gamificationRef.child("report").setValue(1);
                } else {
                    temp = dataSnapshot.child("report").getValue(Integer.class);
                    temp++;
                    gamificationRef.child("report").setValue(temp);
                }

                final DatabaseReference nicknamesRef = firebase.child("nicknames")
                        .child(authData.getUserId());

                // The score read starts only inside the counter callback, so a cancelled counter
                // read leaves the score untouched.
                nicknamesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    int tempTotal;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.child("totalScore").getValue() == null) {
                            nicknamesRef.child("totalScore").setValue(100);
                        } else {
                            tempTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                            tempTotal = tempTotal + 100;
                            nicknamesRef.child("totalScore").setValue(tempTotal);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    //User makes a rating, add score, by NICKNAME

    public void makeRating()
    {
        // Same shape as makeAReport, but on the ratings counter and worth 5 points. Example: a
        // missing counter and total become 1 and 5, and ratings 7 with total 300 become 8 and 305.
        final DatabaseReference gamificationRef = firebase.child("gamification").child
                (authData.getUserId());

        gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
            int temp;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("ratings").getValue() == null) {
                    gamificationRef.child("ratings").setValue(1);
                }
                else {
                    temp = dataSnapshot.child("ratings").getValue(Integer.class);
                    temp++;
                    gamificationRef.child("ratings").setValue(temp);
                }

                final DatabaseReference nicknamesRef = firebase.child("nicknames")
                        .child(authData.getUserId());

                nicknamesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    int tempTotal;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.child("totalScore").getValue() == null) {
                            nicknamesRef.child("totalScore").setValue(5);
                        } else {
                            tempTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                            tempTotal = tempTotal + 5;
                            nicknamesRef.child("totalScore").setValue(tempTotal);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void userShare() {
        // Unlike the other awards, the counter read and the score read start side by side here.
        // They finish in no set order, and neither depends on the other.
        final DatabaseReference gamificationRef = firebase.child("gamification").child
                (authData.getUserId());

        gamificationRef.addListenerForSingleValueEvent(new ValueEventListener() {
            int tempTotalShare;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("share").getValue() == null) {
                    gamificationRef.child("share").setValue(1);
                } else {
                    // The counter grows only while it is 50 or less, so it stops at 51: 50 becomes
                    // 51, and at 51 the write is skipped.
                    if(dataSnapshot.child("share").getValue(Integer.class) <= 50) {
                        tempTotalShare = dataSnapshot.child("share").getValue(Integer.class);
                        tempTotalShare++;

                        gamificationRef.child("share").setValue(tempTotalShare);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        final DatabaseReference nicknamesRef = firebase.child("nicknames")
                .child(authData.getUserId());

        // The single point is added on every call, even once the share counter has stopped at 51.
        nicknamesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            int tempTotal;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("totalScore").getValue() == null) {
                    nicknamesRef.child("totalScore").setValue(1);
                } else {
                    tempTotal = dataSnapshot.child("totalScore").getValue(Integer.class);
                    tempTotal++;
                    nicknamesRef.child("totalScore").setValue(tempTotal);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
