/*
 * Callbacks a controller invokes for game start, update and end, and for piece changes and
 * selection.
 */
package com.zentelio.okey.controller;

import com.zentelio.okey.model.Piece;

import java.util.List;

public interface ControllerListener {    
    void onBegin();    
    void onUpdate();
    void onEnd();
    void onPiecesChanged(Piece piece, List selected);
    void onPieceSelected(Piece piece);
}
