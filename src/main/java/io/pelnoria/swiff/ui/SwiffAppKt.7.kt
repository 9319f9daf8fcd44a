package io.pelnoria.swiff.ui
